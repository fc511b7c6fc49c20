package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class InlineFlipUIController$2$1 extends AnimatorListenerAdapter {
	final InlineFlipUIController$2 parent;
	InlineFlipUIController$2$1(InlineFlipUIController$2 parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		InlineFlipUIController.access$3200(parent.controller, false);
	}
}
