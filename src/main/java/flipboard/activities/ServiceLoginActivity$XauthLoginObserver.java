/*
 * Takes the server's answer to a native (xauth) login and always moves the UI work onto the main
 * thread through runOnMainThread. There the LoginSucceeded or LoginFailed runnable reads the login
 * activity for its manager, toast and strings, and the base activity for the dialog.
 */
package flipboard.activities;

import flipboard.model.UserInfo;
import flipboard.service.Flap$AccountRequestObserver;

/**
 * Handles the result of a native (xauth) login when it gets back from the server.
 */
class ServiceLoginActivity$XauthLoginObserver extends Flap$AccountRequestObserver {
    final ServiceLoginActivity loginActivity;
    /**
     * The activity that holds the "authenticating" dialog; both runnables dismiss it through this
     * reference.
     */
    final FlipboardActivity baseActivity;

    ServiceLoginActivity$XauthLoginObserver(ServiceLoginActivity activity, FlipboardActivity baseActivity) {
        super();
        loginActivity = activity;
        this.baseActivity = baseActivity;
    }

    @Override
    public void notifySuccess(UserInfo result) {
        loginActivity.flipboardManager.runOnMainThread(new ServiceLoginActivity$XauthLoginObserver$LoginSucceeded(this, result));
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        // The error code and message are not passed on; the user sees only the generic failure
        // toast.
        loginActivity.flipboardManager.runOnMainThread(new ServiceLoginActivity$XauthLoginObserver$LoginFailed(this));
    }

}
