package flipboard.activities;

import flipboard.gui.flipping.FlipTransitionBase;

class DetailActivityClosure3 implements Runnable {

    final DetailActivity activity;

    DetailActivityClosure3(DetailActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.loadMorePages(FlipTransitionBase.Direction.NEXT);
        activity.loadMorePages(FlipTransitionBase.Direction.PREVIOUS);
    }
}
