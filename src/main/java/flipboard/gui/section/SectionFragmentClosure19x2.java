package flipboard.gui.section;

import java.util.List;

class SectionFragmentClosure19x2 implements Runnable {
    final int pageChangeReportedBeforeAdPager;
    final List theGroups;
    final SectionFragmentClosure19 parent;

    SectionFragmentClosure19x2(SectionFragmentClosure19 parent, int i, List list) {
        this.parent = parent;
        this.pageChangeReportedBeforeAdPager = i;
        this.theGroups = list;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.trackVisibleItems(this.pageChangeReportedBeforeAdPager, this.theGroups);
    }
}
