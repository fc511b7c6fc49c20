/*
 * Callback contract through which a dialog reports button presses, a list selection by index,
 * cancellation and dismissal, each passing the DialogFragment that raised it.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

public interface FLDialogResponse {
    void onPositive(DialogFragment dialog);
    void onNegative(DialogFragment dialog);
    void onNeutral(DialogFragment dialog);
    void onItemSelected(DialogFragment dialog, int index);
    void onCancel(DialogFragment dialog);
    void onDismiss(DialogFragment dialog);
}
