package flipboard.gui.section;

import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragmentClosure14x1 implements Runnable {
    final FLAlertDialogFragment dialogFragment;
    final SectionFragmentClosure14 parent;

    SectionFragmentClosure14x1(SectionFragmentClosure14 parent, FLAlertDialogFragment aFLAlertDialogFragment) {
        this.parent = parent;
        this.dialogFragment = aFLAlertDialogFragment;
    }

    @Override
    public void run() {
        if (this.parent.activity.resumed) {
            this.dialogFragment.show(this.parent.activity.getSupportFragmentManager(), "accept_invite");
        }
    }
}
