/*
 * Runnable that acts on a pending invite only while the fragment's activity exists and is resumed,
 * and does nothing otherwise. A logged-out user is sent to the first-run screen, flagged to show
 * the invite dialog, and the current activity finishes. A user with no account gets a dialog whose
 * click listener handles account creation. Any other user accepts the invite directly.
 */
package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

class SectionFragmentInviteHandler implements Runnable {
    final Object invite;
    final SectionFragment fragment;

    SectionFragmentInviteHandler(SectionFragment fragment, Object invite) {
        this.fragment = fragment;
        this.invite = invite;
    }

    @Override
    public void run() {
        // The invite field is typed as Object and must hold an Invite for this cast to succeed.
        Invite invite = (Invite) this.invite;
        FlipboardActivity activity = (FlipboardActivity) this.fragment.getActivity();
        if (activity != null && activity.resumed) {
            User user = this.fragment.flipboardManager.user;
            if (!user.isLoggedIn()) {
                // The first-launch smartlink message flag is stored as false before the first-run
                // screen is started.
                FlipboardManager.instance.preferences.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
                Intent intent = new Intent(activity, FirstRunActivity.class);
                // REORDER_TO_FRONT brings an already running first-run activity forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("extra_show_invite_dialog", true);
                activity.startActivity(intent);
                activity.finish();
            } else if (user.hasNoFlipboardAccount()) {
                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                fragment.setTitleResId(R.string.invite_needs_account_title);
                fragment.setTitle(R.string.invite_needs_account_message);
                fragment.setPositiveTextResId(R.string.ok);
                fragment.setNegativeTextResId(R.string.cancel);
                fragment.listener = new SectionFragment$InviteHandler$CreateAccountClick(this, activity, invite);
                // The dialog is not shown here directly; a runnable shows it on the main thread,
                // given the dialog and the activity.
                this.fragment.flipboardManager.runOnMainThread(new SectionFragment$InviteHandler$CreateAccountDialogShower(this, fragment, activity));
            } else {
                this.fragment.acceptInvite(invite);
            }
        }
    }
}
