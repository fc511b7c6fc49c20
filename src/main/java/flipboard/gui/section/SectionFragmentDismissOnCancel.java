/*
 * Dialog listener whose only action is to dismiss a dialog fragment when the user cancels it.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class SectionFragmentDismissOnCancel extends FLDialogAdapter {
    final SectionFragment fragment;

    SectionFragmentDismissOnCancel(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onCancel(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
