package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class ComposeFragmentClosure5 extends FLDialogAdapter {
    final ComposeFragment fragment;

    ComposeFragmentClosure5(ComposeFragment composeFragment) {
        this.fragment = composeFragment;
    }

    @Override // flipboard.gui.dialog.FLDialogAdapter
    public final void onCancel(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
