package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class SectionFragmentClosure33 extends FLDialogAdapter {
    final SectionFragment fragment;

    SectionFragmentClosure33(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onCancel(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
