/*
 * Receives the outcome of an email/password sign-in and routes each outcome to a Runnable posted
 * through runOnMainThread. The email, password and AtomicReference are kept so that
 * SwitchAccountsPrompt can repeat the same login.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.util.Observer;

import java.util.concurrent.atomic.AtomicReference;

class LoginActivity$CredentialsLoginObserver implements Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> {
    final LoginActivity activity;
    final String email;
    final String password;
    /**
     * Holds the login request in flight; SwitchAccountsPrompt overwrites it when the login is
     * retried.
     */
    final AtomicReference reference;

    LoginActivity$CredentialsLoginObserver(LoginActivity loginActivity, AtomicReference reference, String email, String password) {
        this.activity = loginActivity;
        this.reference = reference;
        this.email = email;
        this.password = password;
    }

    @Override
    public void notify(FlipboardManager flipboardManager, FlipboardManager$LoginMessage loginMessage, Object failureMessage) {
        // SUCCEEDED leaves the progress dialog up for SignedInTask, while SWITCHAROO, FAILED and
        // CANCELED dismiss it first; any other message is ignored.
        switch (loginMessage) {
            case SWITCHAROO:
                LoginActivity.dismissProgressDialog(this.activity, this.activity.progressDialog);
                flipboardManager.runOnMainThread(new LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt(this, flipboardManager));
                return;
            case SUCCEEDED:
                flipboardManager.runOnMainThread(new LoginActivity$CredentialsLoginObserver$SignedInTask(this, flipboardManager));
                return;
            case FAILED:
                LoginActivity.dismissProgressDialog(this.activity, this.activity.progressDialog);
                // failureMessage must be a String or null here, otherwise the cast throws
                // ClassCastException.
                flipboardManager.runOnMainThread(new LoginActivity$CredentialsLoginObserver$LoginFailedAlert(this, flipboardManager, (String) failureMessage));
                return;
            case CANCELED:
                LoginActivity.dismissProgressDialog(this.activity, this.activity.progressDialog);
                return;
            default:
                return;
        }
    }
}
