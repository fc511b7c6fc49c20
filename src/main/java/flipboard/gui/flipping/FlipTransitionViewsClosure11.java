/*
 * Runnable that, unless the views are stopped, hides the given container and resets its Y
 * translation to zero.
 */
package flipboard.gui.flipping;

class FlipTransitionViewsClosure11 implements Runnable {
    final FlipTransitionViews views;
    final FlippingContainer current;
 
    FlipTransitionViewsClosure11(FlipTransitionViews views, FlippingContainer current) {
        this.views = views;
        this.current = current;
    }
 
    @Override
    public void run() {
        if (!views.stopped) {
            this.current.setVisible(false);
            this.current.setY(0.0F);
        }
    }
}
