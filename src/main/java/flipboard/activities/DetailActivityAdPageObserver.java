/*
 * Watches flips of the detail view. For idle and about-to-complete messages, it hands the work to
 * a background task along with the tablet item view. Nothing happens for other messages or when
 * the current page's child is not a tablet item view.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.flipping.FlipTransitionViews$Message;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.util.Observer;

class DetailActivityAdPageObserver implements Observer {

    final DetailActivity activity;

    DetailActivityAdPageObserver(DetailActivity activity) { this.activity = activity; }

    @Override
    public void notify(Object source, Object event, Object arg) {
        FlipTransitionViews$Message message = (FlipTransitionViews$Message) event;
        if (message == FlipTransitionViews$Message.FLIPS_IDLE ||
                    message == FlipTransitionViews$Message.FLIP_WILL_COMPLETE) {
            View child = activity.flipViews.getCurrentView().getChild();
            if (child instanceof FlipmagDetailViewTablet) {
                FlipmagDetailViewTablet tablet = (FlipmagDetailViewTablet) child;
                // The flip bookkeeping runs in the background, and the task posts its UI change
                // back to the main thread.
                activity.flipboardManager.runInBackground(
                        "DetailActivity:onCreate:flipObserver:notify",
                        new DetailActivityAdPageFlipTask(this, message, tablet));
            }
        }

    }
}
