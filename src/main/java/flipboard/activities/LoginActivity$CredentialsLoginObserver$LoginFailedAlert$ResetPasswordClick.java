/*
 * Handles the reset-password button of the failed-login alert. It appends the manager's flap
 * parameters to the account help URL and opens the result in a detail activity started for a
 * result from the login activity.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;

import flipboard.util.AndroidUtil;

class LoginActivity$CredentialsLoginObserver$LoginFailedAlert$ResetPasswordClick implements DialogInterface.OnClickListener {
    LoginActivity$CredentialsLoginObserver$LoginFailedAlert$ResetPasswordClick(LoginActivity$CredentialsLoginObserver$LoginFailedAlert parent, String helpUrl) {
        this.parent = parent;
        this.helpUrl = helpUrl;
    }

    final String helpUrl;
    final LoginActivity$CredentialsLoginObserver$LoginFailedAlert parent;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AndroidUtil.openDetailActivityForResult((Activity) this.parent.observer.activity, this.parent.manager.appendFlapParams(this.helpUrl));
    }
}
