/*
 * Shows a prepared invite-result alert dialog under the tag "accept_invite", but only if the
 * observer's activity is still resumed when this runnable runs on the main thread.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragmentAcceptInviteDialogShower implements Runnable {
    final FLAlertDialogFragment dialogFragment;
    final SectionFragmentAcceptInviteObserver parent;

    SectionFragmentAcceptInviteDialogShower(SectionFragmentAcceptInviteObserver parent, FLAlertDialogFragment dialogFragment) {
        this.parent = parent;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void run() {
        // If the activity has paused by now, the dialog is silently dropped rather than shown on a
        // paused activity.
        if (this.parent.activity.resumed) {
            this.dialogFragment.show(this.parent.activity.getSupportFragmentManager(), "accept_invite");
        }
    }
}
