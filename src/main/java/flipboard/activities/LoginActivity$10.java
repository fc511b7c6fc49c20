package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.util.Observer;

import java.util.concurrent.atomic.AtomicReference;

class LoginActivity$10 implements Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> {
    final LoginActivity activity;
    final String email;
    final String password;
    final AtomicReference reference;

    LoginActivity$10(LoginActivity loginActivity, AtomicReference reference, String email, String password) {
        this.activity = loginActivity;
        this.reference = reference;
        this.email = email;
        this.password = password;
    }

    @Override
    public void notify(FlipboardManager flipboardManager, FlipboardManager$LoginMessage loginMessage, Object obj) {
        switch (loginMessage) {
            case SWITCHAROO:
                LoginActivity.access$2900(this.activity, this.activity.progressDialog);
                flipboardManager.runOnMainThread(new LoginActivity$10$3(this, flipboardManager));
                return;
            case SUCCEEDED:
                flipboardManager.runOnMainThread(new LoginActivity$10$1(this, flipboardManager));
                return;
            case FAILED:
                LoginActivity.access$2900(this.activity, this.activity.progressDialog);
                flipboardManager.runOnMainThread(new LoginActivity$10$2(this, flipboardManager, (String) obj));
                return;
            case CANCELED:
                LoginActivity.access$2900(this.activity, this.activity.progressDialog);
                return;
            default:
                return;
        }
    }
}
