/*
 * Click listener for a contributor row's remove button. It reads the row's Commentary from the
 * clicked view's tag and builds an alert whose title names that contributor. It attaches
 * ConfirmRemove as the alert's listener and shows it, so nothing is removed until the user
 * confirms.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Commentary;
import flipboard.util.Format;

class ContributorsDialog$Adapter$RemoveClick implements View.OnClickListener {
    final ContributorsDialog$Adapter adapter;
    final ContributorsDialog dialog;

    ContributorsDialog$Adapter$RemoveClick(ContributorsDialog$Adapter adapter, ContributorsDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The adapter must have stored the row's Commentary as this view's tag; any other tag
        // fails the cast.
        Commentary commentary = (Commentary) v.getTag();
        FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
        // The contributor's display name is filled into the confirm string's placeholder through
        // Format.format.
        dialogFragment.title = Format.format(FlipboardApplication.instance.getString(R.string.remove_contributor_confirm), commentary.authorDisplayName);
        dialogFragment.setPositiveTextResId(R.string.remove);
        dialogFragment.setNegativeTextResId(R.string.cancel);
        dialogFragment.listener = new ContributorsDialog$Adapter$RemoveClick$ConfirmRemove(this, commentary);
        // The tag "remove_contributor_confirm" names the alert within the dialog's fragment
        // manager.
        dialogFragment.show(this.adapter.dialog.getFragmentManager(), "remove_contributor_confirm");
    }
}
