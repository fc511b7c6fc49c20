/*
 * Reacts to flip events from the detail flip views. A flip about to complete calls activity.onFlip
 * at once, on the notifying thread. A finished flip queues DetailActivityFlipFinishedTask through
 * runOnMainThread.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlipTransitionViews$Message;
import flipboard.util.Observer;

class DetailActivityFlipObserver implements Observer {

    final DetailActivity activity;

    DetailActivityFlipObserver(DetailActivity activity) { this.activity = activity; }

    @Override
    public void notify(Object source, Object event, Object arg) {
        FlipTransitionViews$Message message = (FlipTransitionViews$Message) event;
        // arg is cast before the message is checked, so every event, even an ignored one, must
        // carry a Direction or null.
        FlipTransitionBase.Direction direction = (FlipTransitionBase.Direction) arg;
        if (message == FlipTransitionViews$Message.FLIP_WILL_COMPLETE) {
            activity.onFlip(direction);
        } else if (message == FlipTransitionViews$Message.FLIP_FINISHED) {
            activity.flipboardManager.runOnMainThread(
                    new DetailActivityFlipFinishedTask(this, direction)
            );
        }

    }
}
