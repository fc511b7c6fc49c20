/*
 * Debounced click listener for the profile screen's find-friends control. A tap opens the profile
 * fragment for the current user's uid, passing profile as where the follow came from.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;

final class ProfileFragmentScrolling$$ViewInjector$FindFriendsClick extends DebouncingOnClickListener {
  ProfileFragmentScrolling$$ViewInjector$FindFriendsClick(ProfileFragmentScrolling fragment) {
    this.fragment = fragment;
  }

  final ProfileFragmentScrolling fragment;

  @Override
  public final void doClick(View view) {
      ActivityUtil.openProfileFragment(fragment.getActivity(), FlipboardManager.instance.user.uid, UsageEvent.FollowFrom.profile);
    }

}
