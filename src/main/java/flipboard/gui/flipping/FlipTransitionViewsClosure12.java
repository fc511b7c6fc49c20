/*
 * Runnable that clears the views' background drawable, and is skipped once the views are stopped.
 */
package flipboard.gui.flipping;

class FlipTransitionViewsClosure12 implements Runnable {
    final FlipTransitionViews views;

    FlipTransitionViewsClosure12(FlipTransitionViews views) {
        this.views = views;
    }
 
    @Override
    public void run() {
        if (!views.stopped) {
            views.setBackgroundDrawable(null);
        }
    }
}
