package flipboard.gui.section;

import java.util.List;

class SectionFragmentFlippedPageTracker implements Runnable {
    final int pageChangeReportedBeforeAdPager;
    final List theGroups;
    final SectionFragmentFlipFinishedHandler parent;

    SectionFragmentFlippedPageTracker(SectionFragmentFlipFinishedHandler parent, int i, List list) {
        this.parent = parent;
        this.pageChangeReportedBeforeAdPager = i;
        this.theGroups = list;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.trackVisibleItems(this.pageChangeReportedBeforeAdPager, this.theGroups);
    }
}
