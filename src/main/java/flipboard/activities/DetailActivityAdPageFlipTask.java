/*
 * Background work for a flip in the tablet item view. When flips go idle, it records whether the
 * last page was reached, tells the ad manager which page is shown, syncs the activity's page
 * counter and posts an ad-page insert to the main thread. When a flip is about to complete, it
 * tells the ad manager which page comes next.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipTransitionViews$Message;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.model.Ad;
import flipboard.service.FlipboardManager;

class DetailActivityAdPageFlipTask implements Runnable {

    final FlipTransitionViews$Message message;

    final FlipmagDetailViewTablet tablet;

    final DetailActivityAdPageObserver flipObserver;

    DetailActivityAdPageFlipTask(DetailActivityAdPageObserver flipObserver,
                                   FlipTransitionViews$Message message,
                                   FlipmagDetailViewTablet tablet) {
        this.flipObserver = flipObserver;
        this.message = message;
        this.tablet = tablet;
    }

    @Override
    public void run() {
        if (message == FlipTransitionViews$Message.FLIPS_IDLE) {
            int currentViewIndex = tablet.getCurrentViewIndex();
            DetailActivity activity = flipObserver.activity;
            // Once true, this stays true. It becomes true when the current index is the last page,
            // e.g. index 4 of 5 pages.
            activity.mItemViewSucceeded = activity.mItemViewSucceeded
                    || currentViewIndex == tablet.getNumberOfPages() - 1;
            Ad ad = activity.mAdsByPage.get(currentViewIndex);
            activity.mAdManager.onPageShown(currentViewIndex, ad, 0);
            // Copied from the ad manager after onPageShown, so the activity's count includes this
            // page.
            activity.pagesSinceLastAd = activity.mAdManager.pagesShown;
            FlipboardManager.instance
                    .runOnMainThread(new DetailActivityAdPageInsertAdTask(this));
        } else {
            assert message == FlipTransitionViews$Message.FLIP_WILL_COMPLETE;
            int nextViewIndex = tablet.getNextViewIndex();
            flipObserver.activity.mAdManager.onPageRequested(nextViewIndex);
        }
    }
}
