/*
 * Listens to the confirmation alert that RemoveClick shows. Only the positive button acts: it
 * sends a request to remove the chosen contributor from the section's magazine, and RemoveResult
 * handles the answer.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.service.Flap$RemoveContributorRequest;
import flipboard.service.FlipboardManager;

class ContributorsDialog$Adapter$RemoveClick$ConfirmRemove extends FLDialogAdapter {
    final ContributorsDialog$Adapter$RemoveClick outer;
    /**
     * The tapped row's entry. Its userid is sent to the server, and on success the object itself
     * is removed from the lists.
     */
    final Commentary contributor;

    ContributorsDialog$Adapter$RemoveClick$ConfirmRemove(ContributorsDialog$Adapter$RemoveClick removeClick, Commentary contributor) {
        this.outer = removeClick;
        this.contributor = contributor;
    }

    @Override
    public final void onPositive(DialogFragment dialog) {
        // The magazine is named by the section's tocSection.magazineTarget, not by the section's
        // remote id.
        String magazineId = this.outer.adapter.dialog.section.tocSection.magazineTarget;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        String userId = this.contributor.userid;
        ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult resultObserver = new ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult(this);
        new Flap$RemoveContributorRequest(flipboardManager, FlipboardManager.instance.user).removeContributor(magazineId, userId, resultObserver);
    }
}
