/*
 * Observer that waits for a FLIPS_IDLE message, then on the main thread discards the view tagged
 * "fake".
 */
package flipboard.gui.flipping;

import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

class FlipTransitionViewsClosure8 implements Observer {
    final FlipTransitionViews views;

    FlipTransitionViewsClosure8(FlipTransitionViews views) {
        this.views = views;
    }
 
    @Override
    public void notify(Object sender, Object message, Object data) {
        if ((FlipTransitionViews$Message) message == FlipTransitionViews$Message.FLIPS_IDLE) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    View fakeView = views.findViewWithTag("fake");
                    views.discardFakeView(fakeView);
                }
            });
            // Unregistering right after posting makes this a one-shot observer, so later
            // FLIPS_IDLE messages post no further discard.
            views.unregisterObserver(this);
        }
    }
}
