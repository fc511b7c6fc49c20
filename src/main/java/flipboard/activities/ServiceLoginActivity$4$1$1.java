package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class ServiceLoginActivity$4$1$1 extends FLDialogAdapter {
    final ServiceLoginActivity$4$1 outer;

    ServiceLoginActivity$4$1$1(ServiceLoginActivity$4$1 o) {
        outer = o;
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        ServiceLoginActivity$4.openSectionAndFinish(outer.outer);
    }

}
