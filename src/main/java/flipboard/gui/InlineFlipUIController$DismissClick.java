/*
 * A click hides the inline UI only when hideKeyboard returns false; otherwise the click is
 * consumed by hideKeyboard alone.
 */
package flipboard.gui;

import android.view.View;

class InlineFlipUIController$DismissClick implements View.OnClickListener {
	final InlineFlipUIController controller;
	InlineFlipUIController$DismissClick(InlineFlipUIController controller) {
		this.controller = controller;
	}

	public void onClick(View v) {
		if (!controller.hideKeyboard()) {
			controller.hide(false);
		}
	}
}
