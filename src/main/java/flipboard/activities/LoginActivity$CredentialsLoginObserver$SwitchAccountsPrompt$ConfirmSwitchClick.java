/*
 * Confirm handler of the switch-accounts prompt. It repeats the credential login with the
 * observer's email and password, with the boolean argument set to true, and stores the returned
 * value in the observer's reference. It then shows the progress dialog under the tag "progress".
 */
package flipboard.activities;

import android.content.DialogInterface;

class LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt$ConfirmSwitchClick implements DialogInterface.OnClickListener {
    LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt$ConfirmSwitchClick(LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt parent) {
        this.parent = parent;
    }

    final LoginActivity$CredentialsLoginObserver$SwitchAccountsPrompt parent;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parent.observer.reference.set(this.parent.manager.loginWithCredentials(this.parent.observer.email, this.parent.observer.password, true, this.parent.observer.activity.loginObserver));
        this.parent.observer.activity.progressDialog.show(this.parent.observer.activity.getSupportFragmentManager(), "progress");
    }
}
