/*
 * Runnable that shows the maintenance dialog on the activity of the section fragment, reached
 * through the empty-fetch callback and its loaded-items action.
 */
package flipboard.gui.section;

import flipboard.service.DialogHandler;

class SectionFragmentMaintenanceDialogShower implements Runnable {
    final SectionFragmentEmptyFetchCallback parent;

    SectionFragmentMaintenanceDialogShower(SectionFragmentEmptyFetchCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        DialogHandler.showMaintenanceDialog(this.parent.parent.sectionFragment.getFlipboardActivity());
    }
}
