/*
 * Binds ProfileActivity's toolbar and fragment container fields by view id when ButterKnife
 * injects, and clears both on reset; findRequiredView fails with the field name when a view is
 * absent.
 */
package flipboard.activities;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class ProfileActivity$$ViewInjector implements butterknife.ButterKnife.Injector<ProfileActivity> {
    public void inject(ButterKnife.Finder finder, final ProfileActivity target, Object source) {
        target.toolbar = (FLToolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.fragmentContainer = finder.findRequiredView(source, R.id.fragment_container, "field 'fragmentContainer'");
    }

    public void reset(ProfileActivity target) {
        target.toolbar = null;
        target.fragmentContainer = null;
    }
}
