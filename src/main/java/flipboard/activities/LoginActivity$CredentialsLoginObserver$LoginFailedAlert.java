/*
 * Builds and shows the sign-in error alert with the given message and an OK button. A
 * reset-password button is added only when the settings provide an account help URL, and that URL
 * is passed to the button's click handler.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.service.FlipboardManager;

class LoginActivity$CredentialsLoginObserver$LoginFailedAlert implements Runnable {
    LoginActivity$CredentialsLoginObserver$LoginFailedAlert(LoginActivity$CredentialsLoginObserver observer, FlipboardManager flipboardManager, String message) {
        this.observer = observer;
        this.manager = flipboardManager;
        this.message = message;
    }

    final LoginActivity$CredentialsLoginObserver observer;
    final FlipboardManager manager;
    final String message;

    @Override
    public void run() {
        FLAlertDialog$Builder alertDialog = new FLAlertDialog$Builder(this.observer.activity).setTitle(this.observer.activity.getString(R.string.dialog_error_title_signin)).setPositiveButton(R.string.button_ok, null);
        String url = this.manager.getSettings().AccountHelpURLString;
        // Without AccountHelpURLString, the alert offers OK only.
        if (url != null) {
            alertDialog.setNegativeButton(R.string.dialog_reset_password, new LoginActivity$CredentialsLoginObserver$LoginFailedAlert$ResetPasswordClick(this, url));
        }
        alertDialog.setContent(this.message);
        // Shown through the activity's showAlertDialog, not shown directly.
        this.observer.activity.showAlertDialog(alertDialog);
    }
}
