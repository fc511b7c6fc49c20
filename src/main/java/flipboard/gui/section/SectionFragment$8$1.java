package flipboard.gui.section;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Invite;

class SectionFragment$8$1 extends FLDialogAdapter {
    final FlipboardActivity activity;
    final Invite invite;
    final SectionFragmentClosure8 closure;

    SectionFragment$8$1(SectionFragmentClosure8 closure, FlipboardActivity flipboardActivity, Invite invite) {
        this.closure = closure;
        this.activity = flipboardActivity;
        this.invite = invite;
    }

    @Override
    public final void onPositive(DialogFragment dialogFragment) {
        Intent intent = new Intent(this.activity, CreateAccountActivity.class);
        intent.putExtra("extra_invite", this.invite.toString());
        this.closure.fragment.startActivityForResult(intent, 7737);
    }
}
