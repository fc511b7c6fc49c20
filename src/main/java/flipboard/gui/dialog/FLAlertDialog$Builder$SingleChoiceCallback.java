/*
 * Forwards a single-choice selection from a MaterialDialog to a DialogInterface.OnClickListener.
 * The dialog and the selected index arrive as the which argument, so code written for the platform
 * dialog API keeps working.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

class FLAlertDialog$Builder$SingleChoiceCallback implements MaterialDialog.ListCallback {
    final FLAlertDialog$Builder builder;
    final DialogInterface.OnClickListener listener;

    FLAlertDialog$Builder$SingleChoiceCallback(FLAlertDialog$Builder builder, DialogInterface.OnClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onSelection(MaterialDialog dialog, int which) {
        listener.onClick(dialog, which);
    }
}
