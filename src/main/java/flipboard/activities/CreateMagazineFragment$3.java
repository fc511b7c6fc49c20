package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class CreateMagazineFragment$3 extends FLDialogAdapter {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$3(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public final void onCancel(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
