package flipboard.gui.section;

import flipboard.service.DialogHandler;

class SectionFragmentClosure16x1x1 implements Runnable {
    final SectionFragmentClosure16x1 parent;

    SectionFragmentClosure16x1x1(SectionFragmentClosure16x1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        DialogHandler.showMaintenanceDialog(this.parent.parent.sectionFragment.getFlipboardActivity());
    }
}
