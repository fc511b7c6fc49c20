/*
 * Implements FLDialogResponse by forwarding each of its six callbacks to a delegate response,
 * unchanged. When the delegate is null, every callback does nothing. A subclass can override just
 * the callbacks it needs while the rest keep forwarding.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Forwards dialog callbacks to a delegate, if one is set.
 */

public class FLDialogAdapter implements FLDialogResponse {
    /**
     * Package-private and null from construction; nothing in this class assigns it, so it has to
     * be set by code in the same package.
     */
    FLDialogResponse delegate;

    public FLDialogAdapter() {
        delegate = null;
    }

    // FLDialogResponse implementation
    public void onPositive(DialogFragment dialog) {
        if (this.delegate != null) {
            this.delegate.onPositive(dialog);
        }
    }

    public void onNegative(DialogFragment dialog) {
        if (this.delegate != null) {
            this.delegate.onNegative(dialog);
        }
    }

    public void onNeutral(DialogFragment dialog) {
        if (this.delegate != null) {
            this.delegate.onNeutral(dialog);
        }
    }

    /**
     * The selected index goes to the delegate unchanged.
     */
    public void onItemSelected(DialogFragment dialog, int idx) {
        if (this.delegate != null) {
            this.delegate.onItemSelected(dialog, idx);
        }
    }

    public void onCancel(DialogFragment dialog) {
        if (this.delegate != null) {
            this.delegate.onCancel(dialog);
        }
    }

    public void onDismiss(DialogFragment dialog) {
        if (this.delegate != null) {
            this.delegate.onDismiss(dialog);
        }
    }
}
