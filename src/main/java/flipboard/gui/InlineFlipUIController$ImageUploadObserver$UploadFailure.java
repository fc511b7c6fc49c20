/*
 * Handles an upload failure on the main thread: shows a try-again error toast from the
 * controller's activity and hides the inline UI.
 */
package flipboard.gui;

import flipboard.app.R;

class InlineFlipUIController$ImageUploadObserver$UploadFailure implements Runnable {
	final InlineFlipUIController$ImageUploadObserver parent;
	InlineFlipUIController$ImageUploadObserver$UploadFailure(InlineFlipUIController$ImageUploadObserver parent) {
		this.parent = parent;
	}

	public void run() {
		FLToast.showError(parent.controller.activity, parent.controller.activity.getString(R.string.flap_error_please_try_again));
		parent.controller.hide(false);
	}
}
