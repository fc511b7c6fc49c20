package flipboard.gui.section;

import flipboard.service.FLAdManager;

class SectionFragmentFranchiseAdPageInserter implements Runnable {
    final SectionFragmentFranchiseAdObserver parent;

    SectionFragmentFranchiseAdPageInserter(SectionFragmentFranchiseAdObserver parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.tryCreateAndInsertAdPage((FLAdManager) this.parent.sectionFragment.adManagers.get(this.parent.meta.subtitle));
    }
}
