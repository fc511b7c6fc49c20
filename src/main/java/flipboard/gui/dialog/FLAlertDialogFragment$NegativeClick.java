/*
 * Turns a negative button press into onNegative on the fragment's listener. The which index is
 * ignored, and nothing is called if no listener is set.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;

class FLAlertDialogFragment$NegativeClick implements DialogInterface.OnClickListener {
    final FLAlertDialogFragment fragment;

    FLAlertDialogFragment$NegativeClick(FLAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onNegative(fragment);
        }
    }
}
