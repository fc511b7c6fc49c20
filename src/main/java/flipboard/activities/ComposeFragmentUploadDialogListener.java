/*
 * Dialog listener whose cancel only dismisses the dialog; nothing here stops the upload or post
 * that is under way.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class ComposeFragmentUploadDialogListener extends FLDialogAdapter {
    final ComposeFragment fragment;

    ComposeFragmentUploadDialogListener(ComposeFragment composeFragment) {
        this.fragment = composeFragment;
    }

    @Override // flipboard.gui.dialog.FLDialogAdapter
    public final void onCancel(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
