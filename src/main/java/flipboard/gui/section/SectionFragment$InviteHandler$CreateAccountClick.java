/*
 * Listener for the alert that offers to create an account for an invite. Confirming starts
 * CreateAccountActivity with the invite as a string extra. The activity is started for a result
 * from the fragment held by the handler, so the result returns to that fragment under request code
 * 7737.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Invite;

class SectionFragment$InviteHandler$CreateAccountClick extends FLDialogAdapter {
    final FlipboardActivity activity;
    final Invite invite;
    final SectionFragmentInviteHandler closure;

    SectionFragment$InviteHandler$CreateAccountClick(SectionFragmentInviteHandler closure, FlipboardActivity activity, Invite invite) {
        this.closure = closure;
        this.activity = activity;
        this.invite = invite;
    }

    @Override
    public final void onPositive(DialogFragment dialogFragment) {
        Intent intent = new Intent(this.activity, CreateAccountActivity.class);
        // The invite is passed as its toString text under "extra_invite", not as a parcelable
        // object.
        intent.putExtra("extra_invite", this.invite.toString());
        this.closure.fragment.startActivityForResult(intent, 7737);
    }
}
