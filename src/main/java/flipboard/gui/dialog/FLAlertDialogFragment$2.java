package flipboard.gui.dialog;

import android.content.DialogInterface;

class FLAlertDialogFragment$2 implements DialogInterface.OnClickListener {
    final FLAlertDialogFragment fragment;

    FLAlertDialogFragment$2(FLAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onItemSelected(fragment, which);
        }
    }
}
