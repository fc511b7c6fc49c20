/*
 * Counts flips in the detail view. Each about-to-complete flip adds one to both the page count and
 * the flip count; other messages are ignored.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipTransitionViews$Message;
import flipboard.util.Observer;

class DetailActivityFlipCounter implements Observer {

    final DetailActivity activity;

    DetailActivityFlipCounter(DetailActivity activity) { this.activity = activity; }

    @Override
    public void notify(Object source, Object event, Object arg) {
        if ((FlipTransitionViews$Message) event == FlipTransitionViews$Message.FLIP_WILL_COMPLETE) {
            activity.mItemPageCount++;
            activity.mItemFlipCount++;
        }

    }
}
