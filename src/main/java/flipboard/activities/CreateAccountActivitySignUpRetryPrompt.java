/*
 * Runs after a sign-up with a service token fails. It clears the handed-off flag and, if the
 * activity is resumed, shows an alert whose try-again button repeats the sign-up with the same
 * service and token.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;

// Tells that the sign-up with a service failed and offers to send the same token again.
class CreateAccountActivitySignUpRetryPrompt implements Runnable {
    final CreateAccountActivity activity;
    final String service;
    final String token;

    CreateAccountActivitySignUpRetryPrompt(CreateAccountActivity activity, String service, String token) {
        this.activity = activity;
        this.service = service;
        this.token = token;
    }

    @Override
    public void run() {
        // Cleared before the resumed check, so the flag is reset even when no dialog can be shown.
        activity.handedOff = false;
        if (!activity.resumed) {
            return;
        }
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleResId(R.string.create_account_error_title);
        dialog.setTitle(R.string.create_account_failed);
        dialog.setNegativeTextResId(R.string.cancel);
        dialog.setPositiveTextResId(R.string.rotation_try_again);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositive(DialogFragment dialogFragment) {
                // Set again before retrying, so the activity is flagged as handed off while the
                // new attempt runs.
                activity.handedOff = true;
                CreateAccountActivity.signUpWithToken(activity, service, token);
            }
        };
        dialog.show(activity.getSupportFragmentManager(), "create_account_failed");
    }
}
