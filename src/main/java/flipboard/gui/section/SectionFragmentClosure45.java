package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

/**
 * Dialog listener whose cancel reloads the current user's data, then runs two fragment hooks in
 * order.
 */
class SectionFragmentClosure45 extends FLDialogAdapter {
    final SectionFragment fragment;

    SectionFragmentClosure45(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogFragment dialogFragment) {
        // The manager's own user is passed back to refreshUserData.
        this.fragment.flipboardManager.refreshUserData(this.fragment.flipboardManager.user);
        SectionFragment.access$3300(this.fragment);
        SectionFragment.access$3400(this.fragment);
    }
}
