package flipboard.activities;

import android.content.DialogInterface;

class LoginActivity$10$3$1 implements DialogInterface.OnClickListener {
    LoginActivity$10$3$1(LoginActivity$10$3 parent) {
        this.parent = parent;
    }

    final LoginActivity$10$3 parent;

    @Override
    public void onClick(DialogInterface d, int which) {
        this.parent.observer.reference.set(this.parent.manager.loginWithCredentials(this.parent.observer.email, this.parent.observer.password, true, this.parent.observer.activity.loginObserver));
        this.parent.observer.activity.progressDialog.show(this.parent.observer.activity.getSupportFragmentManager(), "progress");
    }
}
