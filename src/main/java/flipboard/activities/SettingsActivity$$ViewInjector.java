/*
 * Butter Knife binder for SettingsActivity: inject looks up the required R.id.toolbar view in the
 * source and assigns it to the activity's toolbar field, and reset clears that field again.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class SettingsActivity$$ViewInjector implements butterknife.ButterKnife.Injector<flipboard.activities.SettingsActivity> {
    public void inject(ButterKnife.Finder finder, flipboard.activities.SettingsActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (FLToolbar) view;
    }

    public void reset(flipboard.activities.SettingsActivity target) {
        target.toolbar = null;
    }
}
