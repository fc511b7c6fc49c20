/*
 * Runnable that applies the flipping state to its container through AndroidUtil, with the flag
 * true and index 0, so the work can be posted and run later.
 */
package flipboard.gui.flipping;

import flipboard.util.AndroidUtil;

class FlipTransitionViewsFlippingStateApplier implements Runnable {
    final FlipTransitionViews views;
    final FlippingContainer container;
 
    FlipTransitionViewsFlippingStateApplier(FlipTransitionViews views, FlippingContainer container) {
        this.views = views;
        this.container = container;
    }
 
    @Override
    public void run() {
        AndroidUtil.applyFlippingStateAtIndex(this.container, true, 0);
    }
}
