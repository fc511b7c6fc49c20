/*
 * Binds a ProfileFragmentScrolling's views with ButterKnife: inject looks up the header view and
 * two buttons in the given source and attaches click listeners that hold the target, and reset
 * clears the one stored view field.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.section.header.ProfileHeaderView;

public class ProfileFragmentScrolling$$ViewInjector implements butterknife.ButterKnife.Injector<ProfileFragmentScrolling> {
  public void inject(ButterKnife.Finder finder, ProfileFragmentScrolling target, Object source) {
    target.headerView = (ProfileHeaderView) finder.findRequiredView(source, R.id.header, "field 'headerView'");
    View view;
    view = finder.findRequiredView(source, R.id.find_friends, "method 'onClickFindFriends'");
    view.setOnClickListener(new ProfileFragmentScrolling$$ViewInjector$FindFriendsClick(target));
    // Each lookup is required, so the source must contain all three ids or injection fails with
    // the given description.
    view = finder.findRequiredView(source, R.id.setings, "method 'onClickSettings'");
    view.setOnClickListener(new ProfileFragmentScrolling$$ViewInjector$SettingsClick(target));
  }

  public void reset(ProfileFragmentScrolling target) {
    target.headerView = null;
  }
}
