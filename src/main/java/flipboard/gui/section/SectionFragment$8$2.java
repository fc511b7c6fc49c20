package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragment$8$2 implements Runnable {
    final FLAlertDialogFragment dialogFragment;
    final FlipboardActivity localActivity;
    final SectionFragmentClosure8 closure;

    SectionFragment$8$2(SectionFragmentClosure8 closure, FLAlertDialogFragment fLAlertDialogFragment, FlipboardActivity flipboardActivity) {
        this.closure = closure;
        this.dialogFragment = fLAlertDialogFragment;
        this.localActivity = flipboardActivity;
    }

    @Override
    public void run() {
        this.dialogFragment.show(this.localActivity.getSupportFragmentManager(), "create_for_invite");
    }
}
