/*
 * Binds the toolbar view of ComposeActivity when injected, and clears the field again when reset.
 */
package flipboard.activities;


import flipboard.app.R;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.actionbar.FLToolbar;

public class ComposeActivity$$ViewInjector implements butterknife.ButterKnife.Injector<flipboard.activities.ComposeActivity> {
  public void inject(ButterKnife.Finder finder, flipboard.activities.ComposeActivity target, Object source) {
    View view;
    // findRequiredView fails, naming the field, if the layout has no toolbar view.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (FLToolbar) view;
  }

  public void reset(flipboard.activities.ComposeActivity target) {
    target.toolbar = null;
  }
}
