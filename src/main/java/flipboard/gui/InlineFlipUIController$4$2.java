package flipboard.gui;

import flipboard.app.R;

class InlineFlipUIController$4$2 implements Runnable {
	final InlineFlipUIController$4 parent;
	InlineFlipUIController$4$2(InlineFlipUIController$4 inlineFlipUIController$4) {
		this.parent = inlineFlipUIController$4;
	}

	public void run() {
		FLToast.showError(parent.controller.activity, parent.controller.activity.getString(R.string.flap_error_please_try_again));
		parent.controller.hide(false);
	}
}
