/*
 * When the tablet flip views have no running flips and the current page is the last group, queues
 * a background tracker for that page with a copy of the groups. Otherwise nothing is queued.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

class SectionFragmentFlipsIdleHandler implements Runnable {
    final SectionFragment sectionFragment;

    SectionFragmentFlipsIdleHandler(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void run() {
        if (sectionFragment.tabletViews != null && sectionFragment.tabletViews.getRunningFlips() == 0) {
            int currentViewIndex = sectionFragment.tabletViews.getCurrentViewIndex();
            // E.g. with 8 groups, only index 7 qualifies.
            if (currentViewIndex == sectionFragment.groups.size() - 1) {
                FlipboardManager flipboardManager = FlipboardManager.instance;
                // A copy of the groups is passed so the background tracker is unaffected by later
                // changes to the list.
                flipboardManager.runInBackground("SectionFragment:notify:FLIPS:IDLE", new SectionFragmentIdlePageTracker(this, currentViewIndex, new ArrayList<Group>(sectionFragment.groups)));
            } else {
                Log log = Log.mainLog;
            }
        }
    }
}
