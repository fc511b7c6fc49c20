package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.service.FlipboardManager;

class LoginActivity$10$2 implements Runnable {
    LoginActivity$10$2(LoginActivity$10 observer, FlipboardManager flipboardManager, String message) {
        this.observer = observer;
        this.manager = flipboardManager;
        this.message = message;
    }

    final LoginActivity$10 observer;
    final FlipboardManager manager;
    final String message;

    @Override
    public void run() {
        FLAlertDialog$Builder alertDialog = new FLAlertDialog$Builder(this.observer.activity).setTitle(this.observer.activity.getString(R.string.dialog_error_title_signin)).setPositiveButton(R.string.button_ok, null);
        String url = this.manager.getSettings().AccountHelpURLString;
        if (url != null) {
            alertDialog.setNegativeButton(R.string.dialog_reset_password, new LoginActivity$10$2$1(this, url));
        }
        alertDialog.setContent(this.message);
        this.observer.activity.showAlertDialog(alertDialog);
    }
}
