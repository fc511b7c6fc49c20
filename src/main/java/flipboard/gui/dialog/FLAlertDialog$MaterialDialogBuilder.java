/*
 * Extends the MaterialDialog builder with AlertDialog-style listeners for list items and the three
 * buttons. Construction applies the typefaces and one text color to both the title and the
 * content. createDialog registers a single ButtonForwarder callback, but only when at least one
 * button listener is set. It then builds an FLAlertDialog from this builder.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class FLAlertDialog$MaterialDialogBuilder extends MaterialDialog.Builder {

    // Handles list item clicks; FLAlertDialog wires it to the list view.
    DialogInterface.OnClickListener itemClickListener = null;

    /**
     * Set by FLAlertDialog$Builder.setPositiveButton; the negative and neutral fields below are
     * filled the same way.
     */
    DialogInterface.OnClickListener positiveListener = null;

    DialogInterface.OnClickListener negativeListener = null;

    DialogInterface.OnClickListener neutralListener = null;

    public FLAlertDialog$MaterialDialogBuilder(Context context) {
        super(context);

        typeface(FlipboardManager.instance.mediumTypeface, FlipboardManager.instance.normalTypeface);

        int black = context.getResources().getColor(R.color.text_title);
        titleColor(black);
        contentColor(black);
    }

    public final FLAlertDialog createDialog() {
        // With all three button listeners null, no callback is registered at all.
        if (positiveListener != null || negativeListener != null || neutralListener != null) {
            callback(new FLAlertDialog$MaterialDialogBuilder$ButtonForwarder(this));
        }
        return new FLAlertDialog(this);
    }
}
