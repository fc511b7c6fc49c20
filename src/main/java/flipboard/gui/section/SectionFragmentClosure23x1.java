package flipboard.gui.section;

import flipboard.service.FLAdManager;

class SectionFragmentClosure23x1 implements Runnable {
    final SectionFragmentClosure23 parent;

    SectionFragmentClosure23x1(SectionFragmentClosure23 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.tryCreateAndInsertAdPage((FLAdManager) this.parent.sectionFragment.adManagers.get(this.parent.meta.subtitle));
    }
}
