package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

class SectionFragmentInviteHandler implements Runnable {
    final Object invite;
    final SectionFragment fragment;

    SectionFragmentInviteHandler(SectionFragment fragment, Object obj) {
        this.fragment = fragment;
        this.invite = obj;
    }

    @Override
    public void run() {
        Invite invite = (Invite) this.invite;
        FlipboardActivity localActivity = (FlipboardActivity) this.fragment.getActivity();
        if (localActivity != null && localActivity.resumed) {
            User user = this.fragment.flipboardManager.user;
            if (!user.isLoggedIn()) {
                FlipboardManager.instance.preferences.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
                Intent intent = new Intent(localActivity, FirstRunActivity.class);
                intent.addFlags(131072);
                intent.putExtra("extra_show_invite_dialog", true);
                localActivity.startActivity(intent);
                localActivity.finish();
            } else if (user.hasNoFlipboardAccount()) {
                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                fragment.setTitleResId(2131689501);
                fragment.setTitle(2131689500);
                fragment.setPositiveTextResId(2131690047);
                fragment.setNegativeTextResId(2131689562);
                fragment.listener = new SectionFragment$InviteHandler$CreateAccountClick(this, localActivity, invite);
                this.fragment.flipboardManager.runOnMainThread(new SectionFragment$InviteHandler$CreateAccountDialogShower(this, fragment, localActivity));
            } else {
                this.fragment.acceptInvite(invite);
            }
        }
    }
}
