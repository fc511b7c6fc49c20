/*
 * At the end of the hide animation, turns the children's hardware layers off, removes the root
 * view from its container, and then notifies the dismiss listener if one is set.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class InlineFlipUIController$HideAnimationEnd extends AnimatorListenerAdapter {
	final InlineFlipUIController controller;
	InlineFlipUIController$HideAnimationEnd(InlineFlipUIController controller) {
		this.controller = controller;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		InlineFlipUIController.setChildLayersHardware(controller, false);
		controller.container.removeView(controller.rootView);
		// The view is removed before this call, so the listener runs with the UI already detached.
		if (controller.dismissListener != null) {
			controller.dismissListener.onDismiss();
		}
	}
}
