/*
 * Reports a single-choice click to the fragment's listener as onItemSelected with the chosen
 * index. The click is ignored when the fragment has no listener.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;

class FLAlertDialogFragment$SingleChoiceClick implements DialogInterface.OnClickListener {
    final FLAlertDialogFragment fragment;

    FLAlertDialogFragment$SingleChoiceClick(FLAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onItemSelected(fragment, which);
        }
    }
}
