package flipboard.gui.dialog;

import android.content.DialogInterface;

class FLAlertDialogFragment$3 implements DialogInterface.OnClickListener {
    final FLAlertDialogFragment fragment;

    FLAlertDialogFragment$3(FLAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onItemSelected(fragment, which);
        }
    }
}
