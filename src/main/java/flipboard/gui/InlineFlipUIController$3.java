package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class InlineFlipUIController$3 extends AnimatorListenerAdapter {
	final InlineFlipUIController controller;
	InlineFlipUIController$3(InlineFlipUIController controller) {
		this.controller = controller;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		InlineFlipUIController.access$3200(controller, false);
		controller.container.removeView(controller.rootView);
		if (controller.dismissListener != null) {
			controller.dismissListener.onDismiss();
		}
	}
}
