/*
 * Runs on the main thread after switchToUser completes for a token login and decides where the
 * user goes next. It sets the result to RESULT_OK (-1) and takes one of three paths. From the
 * briefing entry point it clears first launch, logs the event and finishes. If the user info has
 * no TOC it hands off to buildTocAfterSignIn. Otherwise it clears first launch, restarts
 * LaunchActivity with CLEAR_TOP, logs the event and finishes.
 */
package flipboard.activities;

import android.content.Intent;

class LoginActivity$TokenLoginObserver$UserSwitchObserver$FinishSignIn implements Runnable {
    LoginActivity$TokenLoginObserver$UserSwitchObserver$FinishSignIn(LoginActivity$TokenLoginObserver$UserSwitchObserver parent) {
        this.parent = parent;
    }

    final LoginActivity$TokenLoginObserver$UserSwitchObserver parent;

    @Override
    public void run() {
        if (this.parent.parent.activity != null) {
            this.parent.parent.activity.setResult(-1);
            boolean needsToc = !this.parent.info.hasToc;
            // The briefing check comes before the TOC check, so a briefing sign-in finishes even
            // when hasToc is false.
            if (this.parent.parent.activity.initFrom == LoginActivity$LoginInitFrom.briefing) {
                this.parent.parent.activity.flipboardManager.clearFirstLaunch();
                LoginActivity.logSignInEvent(1, this.parent.parent.signInMethod(), this.parent.parent.activity.eventCategory, this.parent.parent.activity.initFrom);
                this.parent.parent.activity.signedIn = true;
                this.parent.parent.activity.finish();
            } else if (needsToc) {
                LoginActivity.buildTocAfterSignIn(this.parent.parent.activity);
            } else {
                this.parent.parent.activity.flipboardManager.clearFirstLaunch();
                Intent launchIntent = LaunchActivity.createLaunchIntent(this.parent.parent.activity);
                // CLEAR_TOP removes any activities above an existing LaunchActivity, so the app
                // restarts from that instance.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.parent.parent.activity.startActivity(launchIntent);
                LoginActivity.logSignInEvent(1, this.parent.parent.signInMethod(), this.parent.parent.activity.eventCategory, this.parent.parent.activity.initFrom);
                this.parent.parent.activity.signedIn = true;
                this.parent.parent.activity.finish();
            }
        }
    }
}
