/*
 * Shows a sign-out confirmation dialog and reports the choice as the activity result; confirming
 * logs out and restarts through the shared manager.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

/**
 * Activity used to display the log out dialog
 */
public class LogOutActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to cancelled, so closing the dialog without confirming leaves RESULT_CANCELED
        // for the caller.
        setResult(RESULT_CANCELED);

        FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
        dialogFragment.title = Format.format(getString(R.string.sign_out_title_format), "Flipboard");
        dialogFragment.message = getString(R.string.sign_out_confirm_message);
        dialogFragment.setPositiveTextResId(R.string.sign_out);
        dialogFragment.setNegativeTextResId(R.string.cancel);
        dialogFragment.listener = new FLDialogAdapter() {
            @Override
            public void onPositive(DialogFragment dialog) {
                // Set before dismissing, because the onDismiss callback below finishes the
                // activity.
                setResult(RESULT_OK);
                dialog.dismiss();
                FlipboardManager.instance.logoutAndRestart(LogOutActivity.this);
            }

            @Override
            public void onDismiss(DialogFragment dialog) {
                super.onDismiss(dialog);
                // The activity only hosts the dialog, so it closes once the dialog goes away.
                LogOutActivity.this.finish();
            }
        };
        dialogFragment.show(getSupportFragmentManager(), "sign_out");
    }
}
