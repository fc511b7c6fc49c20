/*
 * Runnable that turns off renderer invalidation when there are no containers or the current page's
 * container was last drawn visible, and otherwise does nothing.
 */
package flipboard.gui.flipping;

import flipboard.util.Log;

class FlipTransitionViewsClosure implements Runnable {
    final FlipTransitionViews views;

    FlipTransitionViewsClosure(FlipTransitionViews views) {
        this.views = views;
    }

    @Override
    public void run() {
		// The get assumes currentPageIndex is within the list whenever the list is non-empty.
		if (!views.flippingContainers.isEmpty() && !views.flippingContainers.get(views.currentPageIndex).drawnVisible) {
			// the current container has not been drawn visible yet
			Log log = views.log;
		}
		else {
			Log log = views.log;
			Object[] logArgs = {views.currentPageIndex};
			views.renderer.invalidationEnabled = false;
		}
    }
}
