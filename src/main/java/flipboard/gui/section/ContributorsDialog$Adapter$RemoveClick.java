package flipboard.gui.section;

import android.view.View;

import flipboard.app.FlipboardApplication;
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
        Commentary commentary = (Commentary) v.getTag();
        FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
        dialogFragment.title = Format.format(FlipboardApplication.instance.getString(2131689677), commentary.authorDisplayName);
        dialogFragment.setPositiveTextResId(2131690147);
        dialogFragment.setNegativeTextResId(2131689562);
        dialogFragment.listener = new ContributorsDialog$Adapter$RemoveClick$ConfirmRemove(this, commentary);
        dialogFragment.show(this.adapter.dialog.getFragmentManager(), "remove_contributor_confirm");
    }
}
