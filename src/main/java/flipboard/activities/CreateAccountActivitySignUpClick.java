/*
 * Handles a tap on the sign-up button. It shows a progress dialog, reads the form fields and asks
 * FlipboardManager to create the account, then handles the answer on the main thread. On success
 * it stores a result carrying the invite code, logs the exit, marks the activity as handed off and
 * closes it. On failure it shows an alert, but only while the activity is resumed. The
 * progressDialog field on the activity is shared by the click and the callback, which dismisses
 * it.
 */
package flipboard.activities;

import android.content.Intent;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.util.Observer;

// The create buttons: creates a Flipboard account from the form, the email address serving as the user name.
class CreateAccountActivitySignUpClick implements View.OnClickListener {
    final CreateAccountActivity activity;

    CreateAccountActivitySignUpClick(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is kept on the activity rather than locally, so the callback that arrives
        // later can find and dismiss it.
        activity.progressDialog = new FLProgressDialogFragment();
        activity.progressDialog.setTitle(R.string.creating_account);
        activity.progressDialog.show(activity.getSupportFragmentManager(), "progress");

        // Email and name are trimmed but the password is not, so spaces typed in a password are
        // kept.
        String email = activity.emailField.getText().toString().trim();
        String password = activity.passwordField.getText().toString();
        String name = activity.nameField.getText().toString().trim();
        // Only the first avatar URL is sent. With no avatar list the account gets null.
        String avatar = activity.avatarUrls != null ? activity.avatarUrls[0] : null;
        FlipboardManager.instance.createAccount(email, password, email, name, avatar, activity.loginInitFrom.name(),
                new Observer<FlipboardManager, FlipboardManager$CreateAccountMessage, Object>() {
                    @Override
                    public void notify(FlipboardManager sender, final FlipboardManager$CreateAccountMessage message, final Object result) {
                        // All view and activity work in the answer is posted to the main thread.
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.progressDialog != null) {
                                    activity.progressDialog.dismiss();
                                }
                                if (message == FlipboardManager$CreateAccountMessage.SUCCEEDED) {
                                    activity.setResult(CreateAccountActivity.RESULT_OK, new Intent().putExtra("extra_invite", activity.inviteCode));
                                    CreateAccountActivity.logExit(1, LoginActivity$SignInMethod.flipboard, activity.eventCategory, activity.loginInitFrom);
                                    activity.handedOff = true;
                                    activity.finish();
                                } else if (activity.resumed) {
                                    // A String result is shown as the alert's message. Any other
                                    // result falls back to the generic create-account-failed text.
                                    String error = result instanceof String ? (String) result : activity.getString(R.string.create_account_failed);
                                    DialogHandler.showAlertDialog(activity, activity.getString(R.string.create_account_error_title), error, true);
                                }
                            }
                        });
                    }
                });
    }
}
