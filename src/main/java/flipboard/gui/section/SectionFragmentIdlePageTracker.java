/*
 * Runnable that passes a page index and group list, both captured at construction, to the
 * fragment's visible-item tracking. It tracks those values rather than reading the fragment's
 * current page.
 */
package flipboard.gui.section;

import java.util.List;

class SectionFragmentIdlePageTracker implements Runnable {
    final int currentViewIndex;
    final List localGroups;
    final SectionFragmentFlipsIdleHandler parent;

    SectionFragmentIdlePageTracker(SectionFragmentFlipsIdleHandler parent, int currentViewIndex, List groups) {
        this.parent = parent;
        this.currentViewIndex = currentViewIndex;
        this.localGroups = groups;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.trackVisibleItems(this.currentViewIndex, this.localGroups);
    }
}
