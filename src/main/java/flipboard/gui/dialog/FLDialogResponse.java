package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

public interface FLDialogResponse {
    void onCancel(DialogFragment dialog);
    void onOptionSelected(DialogFragment dialog, int optionIndex);
    void onDismiss(DialogFragment dialog);
    void onShow(DialogFragment dialog);
    void onHide(DialogFragment dialog);
    void onDestroy(DialogFragment dialog);

}
