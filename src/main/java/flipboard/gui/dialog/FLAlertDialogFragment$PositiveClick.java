/*
 * Turns a positive button press into onPositive on the fragment's listener. The which index is
 * ignored, and nothing is called if no listener is set.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;

class FLAlertDialogFragment$PositiveClick implements DialogInterface.OnClickListener {
    final FLAlertDialogFragment fragment;

    FLAlertDialogFragment$PositiveClick(FLAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onPositive(fragment);
        }
    }
}
