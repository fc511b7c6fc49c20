/*
 * Runnable that tells the contributors dialog's adapter its data changed, so the list redraws from
 * its current data. The adapter is reached through the chain of enclosing listeners.
 */
package flipboard.gui.section;

class ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult$RefreshList implements Runnable {
    final ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult parent;

    ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult$RefreshList(ContributorsDialog$Adapter$RemoveClick$ConfirmRemove$RemoveResult removeResult) {
        this.parent = removeResult;
    }

    @Override
    public void run() {
        this.parent.parent.outer.adapter.dialog.adapter.notifyDataSetChanged();
    }
}
