package flipboard.gui.section;

import java.util.List;

class SectionFragmentClosure22x1 implements Runnable {
    final int currentViewIndex;
    final List localGroups;
    final SectionFragmentClosure22 parent;

    SectionFragmentClosure22x1(SectionFragmentClosure22 parent, int i, List list) {
        this.parent = parent;
        this.currentViewIndex = i;
        this.localGroups = list;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.trackVisibleItems(this.currentViewIndex, this.localGroups);
    }
}
