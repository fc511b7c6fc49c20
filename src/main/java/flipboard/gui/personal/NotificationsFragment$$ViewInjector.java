/*
 * Binds NotificationsFragment's list, empty-state text and swipe-refresh fields to views found by
 * id under the source; findRequiredView fails if any id is absent. reset nulls the same three
 * fields so the fragment no longer holds those views after unbinding.
 */
package flipboard.gui.personal;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class NotificationsFragment$$ViewInjector implements butterknife.ButterKnife.Injector<NotificationsFragment> {
  public void inject(ButterKnife.Finder finder, final NotificationsFragment target, Object source) {
    target.listView = (ListView) finder.findRequiredView(source, R.id.notifications_list, "field 'listView'");
    target.emptyStateText = (FLTextView) finder.findRequiredView(source, R.id.notifications_empty_state_text, "field 'emptyStateText'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }

  public void reset(NotificationsFragment target) {
    target.listView = null;
    target.emptyStateText = null;
    target.swipeRefreshLayout = null;
  }
}
