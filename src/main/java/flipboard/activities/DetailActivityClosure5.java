package flipboard.activities;

import android.view.View;

import flipboard.gui.flipping.FlipTransitionViews$Message;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.util.Observer;

class DetailActivityClosure5 implements Observer {

    final DetailActivity activity;

    DetailActivityClosure5(DetailActivity activity) { this.activity = activity; }

    @Override
    public void notify(Object source, Object event, Object arg) {
        FlipTransitionViews$Message message = (FlipTransitionViews$Message) event;
        if (message == FlipTransitionViews$Message.FLIPS_IDLE ||
                    message == FlipTransitionViews$Message.FLIP_WILL_COMPLETE) {
            View child = activity.flipViews.getCurrentView().getChild();
            if (child instanceof FlipmagDetailViewTablet) {
                FlipmagDetailViewTablet tablet = (FlipmagDetailViewTablet) child;
                activity.flipboardManager.runInBackground(
                        "DetailActivity:onCreate:flipObserver:notify",
                        new DetailActivityClosure5FlipTask(this, message, tablet));
            }
        }

    }
}
