/*
 * Runnable that finishes a page switch. When animating, it sets the detail view's current index to
 * the target position. Otherwise it hides the current container, then shows and focuses the next
 * one. In both cases it then turns renderer invalidation back on.
 */
package flipboard.gui.flipping;

import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.util.Log;

class FlipTransitionViewsClosure3 implements Runnable {
    final FlipTransitionViews views;
    final boolean animate;
    final FlipmagDetailViewTablet newDetailView;
    final int toPosition;
    final FlippingContainer currentView;
    final FlippingContainer nextView;
 
    FlipTransitionViewsClosure3(FlipTransitionViews views, boolean animate, FlipmagDetailViewTablet newDetailView, int toPosition, FlippingContainer currentView, FlippingContainer nextView) {
        this.views = views;
        this.animate = animate;
        this.newDetailView = newDetailView;
        this.toPosition = toPosition;
        this.currentView = currentView;
        this.nextView = nextView;
    }
 
    @Override
    public void run() {
        if (this.animate) {
        	// animate in/out are accomplished by simply moving to the index
            this.newDetailView.setCurrentViewIndex(this.toPosition);
        }
        else {
        	// not animating: toggle the visibility and focus the new view
            this.currentView.setVisible(false);
            this.nextView.setVisible(true);
            // Focus is requested only after the container is made visible, since a hidden
            // container refuses touch and hover input.
            this.nextView.requestFocus();
        }

		Log log = views.log;
		// This is the same flag that FlipTransitionViewsClosure sets to false.
		views.renderer.invalidationEnabled = true;
    }
}
