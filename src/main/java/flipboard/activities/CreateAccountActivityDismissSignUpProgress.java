/*
 * Dismisses the create-account activity's progress dialog, reached through the token sign-up
 * observer that built this task.
 */
package flipboard.activities;

class CreateAccountActivityDismissSignUpProgress implements Runnable {
    final CreateAccountActivityTokenSignUpObserver outer;

    CreateAccountActivityDismissSignUpProgress(CreateAccountActivityTokenSignUpObserver outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The dialog field may be null when no dialog was created, so the check comes first.
        if (this.outer.activity.progressDialog != null) {
            this.outer.activity.progressDialog.dismiss();
        }
    }
}
