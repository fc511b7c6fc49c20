package flipboard.activities;

import flipboard.gui.flipping.FlipTransitionBase;

class DetailActivityClosure14 implements Runnable {

    final FlipTransitionBase.Direction direction;

    final DetailActivity activity;

    DetailActivityClosure14(DetailActivity activity, FlipTransitionBase.Direction direction) {
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    public void run() { activity.loadMorePages(direction); }
}
