package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.service.Flap$RemoveContributorRequest;
import flipboard.service.FlipboardManager;

class ContributorsDialog$Adapter$RemoveClick$ConfirmRemove extends FLDialogAdapter {
    final ContributorsDialog$Adapter$RemoveClick outer;
    final Commentary contributor;

    ContributorsDialog$Adapter$RemoveClick$ConfirmRemove(ContributorsDialog$Adapter$RemoveClick this$1, Commentary commentary) {
        this.outer = this$1;
        this.contributor = commentary;
    }

    @Override
    public final void onPositive(DialogFragment dialog) {
        String magazineId = this.outer.adapter.dialog.section.tocSection.magazineTarget;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        String userId = this.contributor.userid;
        ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult contributorsDialog$Adapter$1$1$1 = new ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult(this);
        new Flap$RemoveContributorRequest(flipboardManager, FlipboardManager.instance.user).removeContributor(magazineId, userId, contributorsDialog$Adapter$1$1$1);
    }
}
