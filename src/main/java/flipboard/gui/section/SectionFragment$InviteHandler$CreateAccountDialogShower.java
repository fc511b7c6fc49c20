/*
 * Runnable that shows an already built alert dialog, under the tag "create_for_invite", in the
 * given activity's support fragment manager when it runs. It keeps the dialog, the activity and
 * the handler it was made for.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragment$InviteHandler$CreateAccountDialogShower implements Runnable {
    final FLAlertDialogFragment dialogFragment;
    final FlipboardActivity activity;
    final SectionFragmentInviteHandler closure;

    SectionFragment$InviteHandler$CreateAccountDialogShower(SectionFragmentInviteHandler closure, FLAlertDialogFragment dialogFragment, FlipboardActivity activity) {
        this.closure = closure;
        this.dialogFragment = dialogFragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each run calls show again on the same fragment instance.
        this.dialogFragment.show(this.activity.getSupportFragmentManager(), "create_for_invite");
    }
}
