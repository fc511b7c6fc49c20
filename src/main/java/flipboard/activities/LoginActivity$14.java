package flipboard.activities;

import flipboard.gui.dialog.FLProgressDialogFragment;

class LoginActivity$14 implements Runnable {
    final FLProgressDialogFragment fragment;
    final LoginActivity activity;

    LoginActivity$14(LoginActivity activity, FLProgressDialogFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment != null) {
            this.fragment.dismiss();
        }
    }
}
