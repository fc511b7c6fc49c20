/*
 * Debounced click listener for the profile screen's settings control. A tap starts
 * SettingsActivity from the bound fragment, using the fragment's activity as the intent's context.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.SettingsActivity;

final class ProfileFragmentScrolling$$ViewInjector$SettingsClick extends DebouncingOnClickListener {
  ProfileFragmentScrolling$$ViewInjector$SettingsClick(ProfileFragmentScrolling fragment) {
    this.fragment = fragment;
  }

  final ProfileFragmentScrolling fragment;

  @Override
  public final void doClick(View view) {
      fragment.startActivity(new Intent(fragment.getActivity(), SettingsActivity.class));
    }

}
