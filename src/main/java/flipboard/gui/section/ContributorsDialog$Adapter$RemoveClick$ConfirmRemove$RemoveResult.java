/*
 * Handles the server's answer to a contributor removal started by ConfirmRemove. On success it
 * drops the contributor from the section's commentary and from the dialog adapter's items, tells
 * the dialog's change listener, and posts a list refresh to the main thread. On failure it shows
 * an error toast, but only while the activity is resumed.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

class ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult implements Flap$TypedResultObserver {
    final ContributorsDialog$Adapter$RemoveClick$ConfirmRemove parent;

    ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult(ContributorsDialog$Adapter$RemoveClick$ConfirmRemove confirmRemove) {
        this.parent = confirmRemove;
    }

    @Override
    public void notifySuccess(Object result) {
        // List.remove matches by equals, and the object is the one that ConfirmRemove took from
        // the tapped row's tag, so the same entry leaves both the section and the adapter.
        this.parent.outer.adapter.dialog.section.commentary.remove(this.parent.contributor);
        this.parent.outer.adapter.dialog.adapter.items.remove(this.parent.contributor);
        // The listener is optional; without it only the dialog's own data changes.
        if (this.parent.outer.adapter.dialog.contributorChangedListener != null) {
            this.parent.outer.adapter.dialog.contributorChangedListener.onContributorChanged(this.parent.outer.adapter.dialog.section);
        }
        // The adapter's rows are redrawn by RefreshList once it runs on the main thread, after
        // both lists have already changed.
        FlipboardManager.instance.runOnMainThread(new ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult$RefreshList(this));
    }

    @Override
    public void notifyFailure(String errorMessage) {
        FlipboardActivity activity = (FlipboardActivity) this.parent.outer.adapter.dialog.getActivity();
        // A detached fragment returns a null activity and a paused one has resumed false; in both
        // cases the failure passes silently.
        if (activity != null && activity.resumed) {
            FLToast.showError(activity, activity.getString(R.string.remove_contributor_failed));
        }
    }
}
