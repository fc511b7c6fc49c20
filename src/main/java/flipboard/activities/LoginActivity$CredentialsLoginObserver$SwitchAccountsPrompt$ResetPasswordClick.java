/*
 * Reset-password handler of the switch-accounts prompt. It opens the account help URL, with the
 * manager's flap parameters appended, in a detail activity with a null third argument. Unlike the
 * failed-login alert's handler, it does not ask for a result.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.util.AndroidUtil;

class LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt$ResetPasswordClick implements DialogInterface.OnClickListener {
    LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt$ResetPasswordClick(LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt parent, String helpUrl) {
        this.parent = parent;
        this.helpUrl = helpUrl;
    }

    final String helpUrl;
    final LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt parent;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AndroidUtil.openDetailActivity(this.parent.observer.activity, this.parent.manager.appendFlapParams(this.helpUrl), null);
    }
}
