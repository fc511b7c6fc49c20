/*
 * Listener for the end of the show animation that turns the controller's child hardware layers off
 * again once the animated views have settled.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class InlineFlipUIController$ShowAnimation$SoftwareLayersOnEnd extends AnimatorListenerAdapter {
	final InlineFlipUIController$ShowAnimation parent;
	InlineFlipUIController$ShowAnimation$SoftwareLayersOnEnd(InlineFlipUIController$ShowAnimation parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		InlineFlipUIController.setChildLayersHardware(parent.controller, false);
	}
}
