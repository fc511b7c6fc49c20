package flipboard.gui;

import android.view.View;

class InlineFlipUIController$1 implements View.OnClickListener {
	final InlineFlipUIController controller;
	InlineFlipUIController$1(InlineFlipUIController controller) {
		this.controller = controller;
	}

	public void onClick(View v) {
		if (!controller.hideKeyboard()) {
			controller.hide(false);
		}
	}
}
