package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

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

        setResult(RESULT_CANCELED);

        FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
        dialogFragment.title = Format.format(getString(2131689655), "Flipboard");
        dialogFragment.message = getString(2131689653);
        dialogFragment.setPositiveTextResId(2131690297);
        dialogFragment.setNegativeTextResId(2131689562);
        dialogFragment.listener = new FLDialogAdapter() {
            @Override
            public void onPositive(DialogFragment dialog) {
                setResult(RESULT_OK);
                dialog.dismiss();
                FlipboardManager.instance.logoutAndRestart(LogOutActivity.this);
            }

            @Override
            public void onDismiss(DialogFragment dialog) {
                super.onDismiss(dialog);
                LogOutActivity.this.finish();
            }
        };
        dialogFragment.show(getSupportFragmentManager(), "sign_out");
    }
}
