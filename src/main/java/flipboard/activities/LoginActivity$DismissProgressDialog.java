/*
 * Dismisses the given progress dialog fragment when run.
 */
package flipboard.activities;

import flipboard.gui.dialog.FLProgressDialogFragment;

class LoginActivity$DismissProgressDialog implements Runnable {
    final FLProgressDialogFragment fragment;
    final LoginActivity activity;

    LoginActivity$DismissProgressDialog(LoginActivity activity, FLProgressDialogFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A null fragment is tolerated, so callers may pass the activity's progressDialog before
        // any dialog has been created.
        if (this.fragment != null) {
            this.fragment.dismiss();
        }
    }
}
