/*
 * Runs on the main thread after a native login fails. It closes the "authenticating" dialog on the
 * base activity, then shows an error toast on the login activity saying the account couldn't be
 * connected.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.service.DialogHandler;

class ServiceLoginActivity$XauthLoginObserver$LoginFailed implements Runnable {
    final ServiceLoginActivity$XauthLoginObserver outer;

    ServiceLoginActivity$XauthLoginObserver$LoginFailed(ServiceLoginActivity$XauthLoginObserver observer) {
        outer = observer;
    }

    @Override
    public void run() {
        DialogHandler.dismissDialog(outer.baseActivity, "authenticating");
        outer.loginActivity.getToast().show(R.drawable.toast_error, outer.loginActivity.getString(R.string.account_connect_failed));
    }

}
