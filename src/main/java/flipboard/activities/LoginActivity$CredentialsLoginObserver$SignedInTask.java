/*
 * Completes a successful credential sign-in on the login activity: it clears the first-launch
 * state, sets the result, logs the event and marks the activity signed in. If sign-in started from
 * the briefing, the account name and profile image go back in the result intent. Otherwise a
 * launch intent is built. The activity is finished and its progress dialog dismissed before that
 * launch intent is started with CLEAR_TOP.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.app.FlipboardApplication;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class LoginActivity$CredentialsLoginObserver$SignedInTask implements Runnable {
    LoginActivity$CredentialsLoginObserver$SignedInTask(LoginActivity$CredentialsLoginObserver observer, FlipboardManager flipboardManager) {
        this.observer = observer;
        this.manager = flipboardManager;
    }

    final LoginActivity$CredentialsLoginObserver observer;
    final FlipboardManager manager;

    @Override
    public void run() {
        Intent launchIntent = null;
        this.manager.clearFirstLaunch();
        // -1 is Activity.RESULT_OK. The briefing path replaces this result with one that carries
        // extras.
        this.observer.activity.setResult(-1);
        LoginActivity.logSignInEvent(1, LoginActivity$SignInMethod.flipboard, this.observer.activity.eventCategory, this.observer.activity.initFrom);
        this.observer.activity.signedIn = true;
        if (this.observer.activity.initFrom == LoginActivity$LoginInitFrom.briefing) {
            // The flipboard account's name is read without a null check, so the account must exist
            // here. The profile image stays null when the account has no userService.
            Account flipboardAccount = FlipboardManager.instance.user.getAccount("flipboard");
            String userName = flipboardAccount.getName();
            String profile = null;
            if (flipboardAccount.userService != null) {
                profile = flipboardAccount.userService.getProfileImage();
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("name", userName);
            resultIntent.putExtra("profile", profile);
            this.observer.activity.setResult(-1, resultIntent);
        } else {
            launchIntent = LaunchActivity.createLaunchIntent(this.observer.activity);
            // In TV mode, the launch intent opens at page 1.
            if (FlipboardApplication.instance.tvMode) {
                launchIntent.putExtra("page", 1);
            }
        }
        this.observer.activity.finish();
        LoginActivity.dismissProgressDialog(this.observer.activity, this.observer.activity.progressDialog);

        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.observer.activity.startActivity(launchIntent);
        }
    }
}
