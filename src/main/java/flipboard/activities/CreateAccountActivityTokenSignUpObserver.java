/*
 * Receives the result of a token-based sign-up. For every result it first posts the progress
 * dismissal to the main thread. On success it posts a task that sets RESULT_OK with the invite
 * code, logs the exit with the sign-in method for the service, flags the activity as handed off
 * and finishes it. On failure it passes the service and token on to offerSignUpRetry.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.util.Observer;

// The answer to a sign-up with a service's token: success ends the screen, a failure offers to try again.
class CreateAccountActivityTokenSignUpObserver implements Observer<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> {
    final CreateAccountActivity activity;
    final String service;
    final String token;

    CreateAccountActivityTokenSignUpObserver(CreateAccountActivity activity, String service, String token) {
        this.activity = activity;
        this.service = service;
        this.token = token;
    }

    @Override
    public void notify(FlipboardManager sender, FlipboardManager$CreateAccountMessage message, Object result) {
        // Posted before either branch, so the progress dialog closes whether the sign-up worked or
        // not.
        FlipboardManager.instance.runOnMainThread(new CreateAccountActivityDismissSignUpProgress(this));
        if (message == FlipboardManager$CreateAccountMessage.SUCCEEDED) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.setResult(CreateAccountActivity.RESULT_OK, new Intent().putExtra("extra_invite", activity.inviteCode));
                    CreateAccountActivity.logExit(1, CreateAccountActivity.signInMethodFor(service), activity.eventCategory, activity.loginInitFrom);
                    activity.handedOff = true;
                    activity.finish();
                }
            });
        } else {
            // Service and token are passed on so that a retry can resend the same token.
            CreateAccountActivity.offerSignUpRetry(activity, service, token);
        }
    }
}
