/*
 * Bridges MaterialDialog button callbacks to the builder's platform-style listeners. Each of the
 * three buttons goes to its own listener, along with the matching DialogInterface button constant.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

class FLAlertDialog$MaterialDialogBuilder$ButtonForwarder extends MaterialDialog.ButtonCallback {
    final FLAlertDialog$MaterialDialogBuilder builder;

    FLAlertDialog$MaterialDialogBuilder$ButtonForwarder(FLAlertDialog$MaterialDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        // Each listener is optional; a button whose listener is unset does nothing here.
        if (builder.positiveListener != null) {
            // The button constant lets one shared listener tell the buttons apart by its which
            // argument.
            builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
        if (builder.negativeListener != null) {
            builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public final void onNeutral(MaterialDialog dialog) {
        if (builder.neutralListener != null) {
            builder.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        }
    }
}
