/*
 * Reacts to the result of an invite-accept request. On success it refreshes the signed-in user and
 * reports the accepted invite's title; on failure it reports a generic error. Both paths build an
 * alert dialog with an OK button and hand it to SectionFragmentAcceptInviteDialogShower on the
 * main thread, which shows it only while the activity is resumed.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Invite;
import flipboard.service.Flap;
import flipboard.util.Format;
import flipboard.service.Flap$TypedResultObserver;

class SectionFragmentAcceptInviteObserver implements Flap$TypedResultObserver {
    final FlipboardActivity activity;
    final Invite invite;
    final SectionFragment sectionFragment;

    SectionFragmentAcceptInviteObserver(SectionFragment sectionFragment, FlipboardActivity activity, Invite invite) {
        this.sectionFragment = sectionFragment;
        this.activity = activity;
        this.invite = invite;
    }

    @Override
    public void notifySuccess(Object result) {
        this.sectionFragment.flipboardManager.user.refresh(false);
        // A title id of 0 means the success dialog gets no resource title, so the formatted
        // message is the only text shown.
        showDialog(0, Format.format(this.activity.getString(R.string.invite_accepted_message), this.invite.title));
    }

    @Override
    public void notifyFailure(String reason) {
        showDialog(R.string.invite_accept_failed_title, this.activity.getString(R.string.invite_accept_failed_message));
    }

    private void showDialog(int titleId, String message) {
        FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
        // The message always goes into the title field; a resource title is added on top only when
        // titleId is positive, as on the failure path.
        dialogFragment.title = message;
        if (titleId > 0) {
            dialogFragment.setTitleResId(titleId);
        }
        dialogFragment.setPositiveTextResId(R.string.ok);
        this.sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentAcceptInviteDialogShower(this, dialogFragment));
    }
}
