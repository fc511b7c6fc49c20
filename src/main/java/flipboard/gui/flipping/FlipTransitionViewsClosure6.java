/*
 * Runnable that processes pending work only when the views are enabled, not busy and not stopped;
 * otherwise it resets the pending count to zero.
 */
package flipboard.gui.flipping;

class FlipTransitionViewsClosure6 implements Runnable {
    final FlipTransitionViews views;

    FlipTransitionViewsClosure6(FlipTransitionViews views) {
        this.views = views;
    }
 
    @Override
    public void run() {
        if ((views.enabled) && (!views.busy) && (!views.stopped)) {
            views.processPending();
        }
        else {
            views.pendingTasks.set(0);
        }
    }
}
