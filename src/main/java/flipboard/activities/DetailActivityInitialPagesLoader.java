/*
 * Runnable that asks the activity to load more pages on both sides of the current one.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipTransitionBase;

class DetailActivityInitialPagesLoader implements Runnable {

    final DetailActivity activity;

    DetailActivityInitialPagesLoader(DetailActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        // Pages after the current one are requested before the pages before it.
        activity.loadMorePages(FlipTransitionBase.Direction.NEXT);
        activity.loadMorePages(FlipTransitionBase.Direction.PREVIOUS);
    }
}
