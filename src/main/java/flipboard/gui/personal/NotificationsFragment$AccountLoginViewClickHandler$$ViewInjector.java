/*
 * Wires the create-account and login buttons found under the source view to the handler's
 * onClickCreateAccount and onClickLogin, using ButterKnife's debouncing click listeners. Both
 * buttons are required, so a layout lacking either id fails at inject time.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector implements butterknife.ButterKnife.Injector<NotificationsFragment.AccountLoginViewClickHandler> {
  public void inject(ButterKnife.Finder finder, final NotificationsFragment.AccountLoginViewClickHandler target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.create_account_button, "method 'onClickCreateAccount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(
          View p0
        ) {
          target.onClickCreateAccount();
        }
      });
    view = finder.findRequiredView(source, R.id.login_button, "method 'onClickLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(
          View p0
        ) {
          target.onClickLogin();
        }
      });
  }

  /**
   * Nothing to clear: inject stores no references on the target, only listeners on the views.
   */
  public void reset(NotificationsFragment.AccountLoginViewClickHandler target) {
  }
}
