package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragment$InviteHandler$CreateAccountDialogShower implements Runnable {
    final FLAlertDialogFragment dialogFragment;
    final FlipboardActivity localActivity;
    final SectionFragmentInviteHandler closure;

    SectionFragment$InviteHandler$CreateAccountDialogShower(SectionFragmentInviteHandler closure, FLAlertDialogFragment fLAlertDialogFragment, FlipboardActivity flipboardActivity) {
        this.closure = closure;
        this.dialogFragment = fLAlertDialogFragment;
        this.localActivity = flipboardActivity;
    }

    @Override
    public void run() {
        this.dialogFragment.show(this.localActivity.getSupportFragmentManager(), "create_for_invite");
    }
}
