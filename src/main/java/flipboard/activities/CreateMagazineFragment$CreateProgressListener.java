/*
 * Cancelling the creating progress dialog only dismisses it. Nothing here stops the create
 * request, whose observer still runs.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class CreateMagazineFragment$CreateProgressListener extends FLDialogAdapter {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$CreateProgressListener(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public final void onCancel(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
