/*
 * Sends a dialog list item click to the fragment's listener as onItemSelected with the item index.
 * If no listener is set, nothing happens.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;

class FLAlertDialogFragment$ItemClick implements DialogInterface.OnClickListener {
    final FLAlertDialogFragment fragment;

    FLAlertDialogFragment$ItemClick(FLAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onItemSelected(fragment, which);
        }
    }
}
