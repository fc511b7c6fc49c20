package flipboard.activities;

import android.view.View;

import flipboard.service.SamsungHelper;

class LoginActivity$1 implements View.OnClickListener {
    LoginActivity$1(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    final LoginActivity activity;

    @Override
    public void onClick(View v) {
        SamsungHelper.requestSignIn(this.activity);
    }
}
