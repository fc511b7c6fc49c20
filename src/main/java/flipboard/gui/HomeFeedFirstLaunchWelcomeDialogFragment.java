/*
 * A welcome dialog for the first home feed launch that shows a toast only when the user cancels
 * it, not on a plain dismissal, with its text chosen by an experiment.
 */
package flipboard.gui;

import android.content.DialogInterface;

import flipboard.abtest.testcase.BundledHomeFeedToastExperiment;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

public class HomeFeedFirstLaunchWelcomeDialogFragment extends FLAlertDialogFragment {

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FlipboardActivity flipboardActivity = (FlipboardActivity) getActivity();
        // getActivity is null once the fragment is detached, and then no toast is shown.
        if (flipboardActivity != null) {
            String message;
            // Users in the experiment's alternate branch get the text for their assigned group;
            // everyone else gets the standard welcome string.
            if (BundledHomeFeedToastExperiment.shouldShowAlternateToast()) {
                message = (BundledHomeFeedToastExperiment.getToastText(flipboardActivity, BundledHomeFeedToastExperiment.assignToastGroup()));
            } else {
                message = flipboardActivity.getString(R.string.home_welcome_toast);
            }
            flipboardActivity.getToast().show(0, message);
        }
    }
}
