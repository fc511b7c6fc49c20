/*
 * Runnable wrapper that calls refresh on the owning views.
 */
package flipboard.gui.flipping;

class FlipTransitionViewsClosure4 implements Runnable {
    final FlipTransitionViews views;

    FlipTransitionViewsClosure4(FlipTransitionViews views) {
        this.views = views;
    }
 
    @Override
    public void run() {
        views.refresh();
    }
}
