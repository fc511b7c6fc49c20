/*
 * Cancelling the saving progress dialog only dismisses it. Nothing here stops the edit request,
 * whose observer still applies or reports the result.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class CreateMagazineFragment$EditProgressListener extends FLDialogAdapter {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$EditProgressListener(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public final void onCancel(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
