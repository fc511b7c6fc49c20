package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.service.FlipboardManager;

class LoginActivity$10$3 implements Runnable {
    LoginActivity$10$3(LoginActivity$10 observer, FlipboardManager flipboardManager) {
        this.observer = observer;
        this.manager = flipboardManager;
    }

    final LoginActivity$10 observer;
    final FlipboardManager manager;

    @Override
    public void run() {
        if (this.manager.user.accounts.size() == 1) {
            this.observer.reference.set(this.manager.loginWithCredentials(this.observer.email, this.observer.password, true, this.observer.activity.loginObserver));
            this.observer.activity.progressDialog.show(this.observer.activity.getSupportFragmentManager(), "progress");
            return;
        }
        FLAlertDialog$Builder alertDialog = new FLAlertDialog$Builder(this.observer.activity).setTitle(this.observer.activity.getString(R.string.login_error_dialog_title)).setContent(this.observer.activity.getString(R.string.login_error_dialog_message));
        alertDialog.setPositiveButton(2131689768, new LoginActivity$10$3$1(this));
        String url = this.manager.getSettings().AccountHelpURLString;
        if (url != null) {
            alertDialog.setNeutralButton(R.string.dialog_reset_password, new LoginActivity$10$3$2(this, url));
        }
        this.observer.activity.showAlertDialog(alertDialog);
    }
}
