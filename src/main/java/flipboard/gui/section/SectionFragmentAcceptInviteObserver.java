package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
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
        showDialog(0, Format.format(this.activity.getString(2131689502), this.invite.title));
    }

    @Override
    public void notifyFailure(String reason) {
        showDialog(2131689499, this.activity.getString(2131689498));
    }

    private void showDialog(int titleId, String message) {
        FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
        dialogFragment.title = message;
        if (titleId > 0) {
            dialogFragment.setTitleResId(titleId);
        }
        dialogFragment.setPositiveTextResId(2131690047);
        this.sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentAcceptInviteDialogShower(this, dialogFragment));
    }
}
