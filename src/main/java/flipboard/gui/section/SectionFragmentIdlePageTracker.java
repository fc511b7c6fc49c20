package flipboard.gui.section;

import java.util.List;

class SectionFragmentIdlePageTracker implements Runnable {
    final int currentViewIndex;
    final List localGroups;
    final SectionFragmentFlipsIdleHandler parent;

    SectionFragmentIdlePageTracker(SectionFragmentFlipsIdleHandler parent, int i, List list) {
        this.parent = parent;
        this.currentViewIndex = i;
        this.localGroups = list;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.trackVisibleItems(this.currentViewIndex, this.localGroups);
    }
}
