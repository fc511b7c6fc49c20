/*
 * Runs on the main thread after a native login succeeds. It closes the "authenticating" dialog and
 * shows a success toast, then passes the value read from the returned UserInfo to the login
 * activity's onLoginSuccess.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;

class ServiceLoginActivity$XauthLoginObserver$LoginSucceeded implements Runnable {
    final ServiceLoginActivity$XauthLoginObserver outer;
    final UserInfo info;

    ServiceLoginActivity$XauthLoginObserver$LoginSucceeded(ServiceLoginActivity$XauthLoginObserver observer, UserInfo userInfo) {
        outer = observer;
        info = userInfo;
    }

    @Override
    public void run() {
        DialogHandler.dismissDialog(outer.baseActivity, "authenticating");
        outer.loginActivity.getToast().show(R.drawable.toast_success, outer.loginActivity.getString(R.string.account_connected));
        Bundle bundle = new Bundle();
        bundle.putString("from", outer.loginActivity.discoverySource);
        // The dialog is closed and the toast shown before this call, so whatever onLoginSuccess
        // does next starts with the progress dialog gone.
        outer.loginActivity.onLoginSuccess(info.get());
    }

}
