/*
 * Runs on the main thread after a credentials login reports SWITCHAROO and decides whether to
 * retry the login at once or ask the user first. When the current user has exactly one account, it
 * calls loginWithCredentials again with the stored email and password. It keeps the returned
 * request in the observer's AtomicReference, replacing the earlier one, and shows the "progress"
 * dialog again. Otherwise it builds an alert whose buttons hand off to the confirm-switch and
 * reset-password click classes.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.service.FlipboardManager;

class LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt implements Runnable {
    LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt(LoginActivity$CredentialsLoginObserver observer, FlipboardManager flipboardManager) {
        this.observer = observer;
        this.manager = flipboardManager;
    }

    final LoginActivity$CredentialsLoginObserver observer;
    final FlipboardManager manager;

    @Override
    public void run() {
        if (this.manager.user.accounts.size() == 1) {
            this.observer.reference.set(this.manager.loginWithCredentials(this.observer.email, this.observer.password, true, this.observer.activity.loginObserver));
            this.observer.activity.progressDialog.show(this.observer.activity.getSupportFragmentManager(), "progress");
            return;
        }
        FLAlertDialog$Builder alertDialog = new FLAlertDialog$Builder(this.observer.activity).setTitle(this.observer.activity.getString(R.string.login_error_dialog_title)).setContent(this.observer.activity.getString(R.string.login_error_dialog_message));
        alertDialog.setPositiveButton(R.string.sign_in_anyway, new LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt$ConfirmSwitchClick(this));
        String url = this.manager.getSettings().AccountHelpURLString;
        // The reset-password button is added only when the settings supply a help URL; with null,
        // the alert offers just the sign-in-anyway button.
        if (url != null) {
            alertDialog.setNeutralButton(R.string.dialog_reset_password, new LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt$ResetPasswordClick(this, url));
        }
        this.observer.activity.showAlertDialog(alertDialog);
    }
}
