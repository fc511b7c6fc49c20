/*
 * Handles the end of a flip. It completes first-launch onboarding once the user is past page 0,
 * and it adds three pages when the current page is within three of the last group. With ads
 * active, it reports impressions for single-step flips and queues ad page insertion. For magazine
 * sections it tracks, in the background, the items on the page just left.
 */
package flipboard.gui.section;

import android.view.ViewGroup;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

class SectionFragmentFlipFinishedHandler implements Runnable {
    final SectionFragment sectionFragment;
    final FlipTransitionBase.Direction topViewEffectiveDirection;
    final int stepCount;
    final int pageChangeReportedBeforeAdPager;

    SectionFragmentFlipFinishedHandler(SectionFragment sectionFragment, int step, int previousPageIndex, FlipTransitionBase.Direction direction) {
        this.sectionFragment = sectionFragment;
        this.stepCount = step;
        this.pageChangeReportedBeforeAdPager = previousPageIndex;
        this.topViewEffectiveDirection = direction;
    }

    @Override
    public void run() {
        if (sectionFragment.firstTimeOnboarding && sectionFragment.currentViewIndex > 0) {
            BundledHomeFeedOnboarding.completeFirstLaunch();
            sectionFragment.firstTimeOnboarding = false;
        }
        // E.g. with 10 groups, landing on index 7 or later adds 3 more pages.
        if ((ViewGroup) sectionFragment.getView() != null && sectionFragment.getFlipViews().getCurrentViewIndex() >= sectionFragment.groups.size() - 3) {
            sectionFragment.addPages(3, false, true);
        }
        if (sectionFragment.adManager != null) {
            // A flip of more than one step skips reporting impressions for the previous page.
            if (this.stepCount <= 1) {
                sectionFragment.notifyAdImpressions(this.pageChangeReportedBeforeAdPager);
            }
            sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentFlipAdPageInserter(this));
        }
        if (sectionFragment.magazineSection) {
            int oldPageIndex;
            // The page left is one before the current page after a forward flip and one after it
            // otherwise; e.g. current 5 after NEXT means page 4.
            if (this.topViewEffectiveDirection == FlipTransitionBase.Direction.NEXT) {
                oldPageIndex = sectionFragment.currentViewIndex - 1;
            } else {
                oldPageIndex = sectionFragment.currentViewIndex + 1;
            }
            // Copied so the background tracker works on the groups as they are now, whatever later
            // changes this thread makes.
            List<Group> theGroups = new ArrayList<>(sectionFragment.groups);
            FlipboardManager.instance.runInBackground("SectionFragment:notify:doMarkAsReadOnFlip", new SectionFragmentFlippedPageTracker(this, oldPageIndex, theGroups));
        }
    }
}
