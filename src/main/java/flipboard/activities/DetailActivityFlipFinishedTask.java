/*
 * Runs after a flip finishes to keep the flip view small and its interstitials current. First,
 * when more pages have been added than mMaxFlipAhead allows, it drops one page from the end the
 * reader is moving away from. Then, when nytimesInitialItem is set, it removes each interstitial
 * whose stored article count differs from the current count for the period, marking each with the
 * readArticle exit path first.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.Interstitial;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.util.MeteringHelper;


import java.util.ArrayList;

class DetailActivityFlipFinishedTask implements Runnable {

    final FlipTransitionBase.Direction direction;

    final DetailActivityFlipObserver flipObserver;

    DetailActivityFlipFinishedTask(DetailActivityFlipObserver flipObserver,
                                           FlipTransitionBase.Direction direction) {
        this.flipObserver = flipObserver;
        this.direction = direction;
    }

    @Override
    public void run() {
        DetailActivity activity = flipObserver.activity;
        FlipTransitionBase.Direction flipDirection = direction;
        // Trim a page from the far end once too many pages have been added
        if (activity.mAddedPageCount > activity.mMaxFlipAhead) {
            // Flipping forward drops the first page, but only if the reader is not on it. For
            // example, at index 2 of 6 pages, page 0 is removed and the added count falls by one.
            if (flipDirection == FlipTransitionBase.Direction.NEXT && activity.flipViews
                    .getCurrentViewIndex() > 0) {
                activity.flipViews.removePageAt(0);
                activity.mAddedPageCount--;
            } else if (flipDirection == FlipTransitionBase.Direction.PREVIOUS
                    && activity.flipViews.getNumberOfPages() - activity.flipViews
                            .getCurrentViewIndex() - 1 > activity.mMaxAdPages) {
                // Flipping back drops the last page only when more than mMaxAdPages pages lie
                // after the current one. For example, 10 pages at index 3 leave 6 ahead, so with
                // mMaxAdPages of 5, page 9 is removed.
                activity.flipViews.removePageAt(activity.flipViews.getNumberOfPages() - 1);
                activity.mAddedPageCount--;
            }
        }

        // Read after trimming, so the interstitial scan covers only the pages still present.
        int pageCount = activity.flipViews.getNumberOfPages();
        Object[] logArgs = new Object[] { Integer.valueOf(pageCount), Integer.valueOf(
                activity.flipViews.getCurrentViewIndex()) };
        if (activity.nytimesInitialItem) {
            // Interstitials whose article count no longer matches the metering state are removed
            ArrayList<View> staleInterstitials = new ArrayList<>(pageCount);

            for (int i = 0; i < pageCount; ++i) {
                View page = activity.flipViews.getFlippableContent(i);
                if (page instanceof Interstitial) {
                    Interstitial interstitial = (Interstitial) page;
                    if (MeteringHelper.getItemsReadThisPeriod(
                            interstitial.getContext(),
                            "nytimes") != interstitial.articleCount) {
                        // The exit path is set before the view is removed from the flip view.
                        interstitial.setExitPath(
                                MeteringHelper.ExitPath.readArticle);
                        staleInterstitials.add(page);
                    }
                }
            }

            // Removal waits until the scan ends, so page indices do not shift while the loop is
            // still reading them.
            for (View page : staleInterstitials) {
                activity.flipViews.removeFlippableView(page);
            }
        }
    }
}
