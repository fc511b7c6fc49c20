/*
 * Background task that tracks the visible items of the page that was flipped away from, using the
 * snapshot of groups taken when the flip finished.
 */
package flipboard.gui.section;

import java.util.List;

class SectionFragmentFlippedPageTracker implements Runnable {
    final int pageChangeReportedBeforeAdPager;
    final List theGroups;
    final SectionFragmentFlipFinishedHandler parent;

    SectionFragmentFlippedPageTracker(SectionFragmentFlipFinishedHandler parent, int pageIndex, List groups) {
        this.parent = parent;
        this.pageChangeReportedBeforeAdPager = pageIndex;
        this.theGroups = groups;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.trackVisibleItems(this.pageChangeReportedBeforeAdPager, this.theGroups);
    }
}
