/*
 * Creates a new signing-in progress dialog, stores it in the activity's progressDialog so that
 * later dismiss calls can find it, and shows it.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialogFragment;

class LoginActivity$ShowSigningInProgress implements Runnable {
    LoginActivity$ShowSigningInProgress(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    final LoginActivity activity;

    @Override
    public void run() {
        // Showing a fragment while the activity or its fragments are paused can throw
        // IllegalStateException, so then nothing is shown and progressDialog keeps its old value.
        if (this.activity.resumed && this.activity.fragmentsResumed) {
            this.activity.progressDialog = new FLProgressDialogFragment();
            this.activity.progressDialog.setTitle(R.string.app_task_signing_in);
            this.activity.progressDialog.show(this.activity.getSupportFragmentManager(), "progress");
        }
    }
}
