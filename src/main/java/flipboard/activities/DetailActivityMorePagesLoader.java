/*
 * Runnable that defers a loadMorePages call for one direction, fixed at construction, so the call
 * can be posted and run later.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipTransitionBase;

class DetailActivityMorePagesLoader implements Runnable {

    final FlipTransitionBase.Direction direction;

    final DetailActivity activity;

    DetailActivityMorePagesLoader(DetailActivity activity, FlipTransitionBase.Direction direction) {
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    public void run() { activity.loadMorePages(direction); }
}
