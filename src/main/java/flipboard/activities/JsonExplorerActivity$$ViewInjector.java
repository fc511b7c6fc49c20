/*
 * Binds the JSON explorer activity's list, JSON text, loading indicator and toolbar to views by
 * id, through a ButterKnife Finder over the given source, and sets them back to null on reset.
 */
package flipboard.activities;

import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class JsonExplorerActivity$$ViewInjector implements butterknife.ButterKnife.Injector<JsonExplorerActivity> {
  public void inject(ButterKnife.Finder finder, final JsonExplorerActivity target, Object source) {
    // The field name is passed for the error that findRequiredView raises when the id is missing
    // from the source.
    target.listView = (ListView) finder.findRequiredView(source, R.id.activity_json_explorer_list, "field 'listView'");
    target.json = (TextView) finder.findRequiredView(source, R.id.json_view, "field 'json'");
    target.loadingIndicator = (ProgressBar) finder.findRequiredView(source, R.id.activity_json_explorer_loading_indicator, "field 'loadingIndicator'");
    target.toolbar = (FLToolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Clears the same four fields, so the target keeps no references to views that have been
   * released.
   */
  public void reset(JsonExplorerActivity target) {
    target.listView = null;
    target.json = null;
    target.loadingIndicator = null;
    target.toolbar = null;
  }
}
