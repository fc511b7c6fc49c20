/*
 * Runnable that moves the views to a page index through access$2800 and, for a non-animated move,
 * queues a visibility swap on the renderer.
 */
package flipboard.gui.flipping;

import flipboard.util.Log;

class FlipTransitionViewsClosure2 implements Runnable {
    final FlipTransitionViews views;
    final int index;
    final boolean animated;
 
    FlipTransitionViewsClosure2(FlipTransitionViews views, int index, boolean animated) {
        this.views = views;
        this.index = index;
        this.animated = animated;
    }
 
    @Override
    public void run() {
        // Captured before access$2800 runs, so the queued swap hides the page that was current
        // when this task started.
        final FlippingContainer currentView = views.getCurrentView();
        final FlippingContainer nextView = views.flippingContainers.get(this.index);
        FlipTransitionViews.access$2800(views, this.index, this.animated);
        if (!this.animated) {
            // The swap runs as a renderer event and then re-enables invalidation, while animated
            // moves change neither here.
            views.renderer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    currentView.setVisible(false);
                    nextView.setVisible(true);
                    Log log = views.log;
                    views.renderer.invalidationEnabled = true;
                }
            });
        }
    }
}
