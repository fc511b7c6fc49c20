/*
 * Click listener that hands the login activity to SamsungHelper.requestSignIn, which starts that
 * sign-in flow; the click does nothing else.
 */
package flipboard.activities;

import android.view.View;

import flipboard.service.SamsungHelper;

class LoginActivity$SamsungSignInClick implements View.OnClickListener {
    LoginActivity$SamsungSignInClick(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    final LoginActivity activity;

    @Override
    public void onClick(View v) {
        SamsungHelper.requestSignIn(this.activity);
    }
}
