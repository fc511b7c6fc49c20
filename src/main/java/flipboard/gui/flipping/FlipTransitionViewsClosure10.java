package flipboard.gui.flipping;

import flipboard.util.AndroidUtil;

class FlipTransitionViewsClosure10 implements Runnable {
    final FlipTransitionViews views;
    final FlippingContainer container;
 
    FlipTransitionViewsClosure10(FlipTransitionViews views, FlippingContainer container) {
        this.views = views;
        this.container = container;
    }
 
    @Override
    public void run() {
        AndroidUtil.applyFlippingStateAtIndex(this.container, true, 0);
    }
}
