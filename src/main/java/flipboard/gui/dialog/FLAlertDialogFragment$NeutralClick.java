/*
 * Turns a neutral button press into onNeutral on the fragment's listener. The which index is
 * ignored, and nothing is called if no listener is set.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;

class FLAlertDialogFragment$NeutralClick implements DialogInterface.OnClickListener {
    final FLAlertDialogFragment fragment;

    FLAlertDialogFragment$NeutralClick(FLAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onNeutral(fragment);
        }
    }
}
