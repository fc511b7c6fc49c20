/*
 * Observes the upload of the flipped image and moves both outcomes to the main thread: success
 * runs ShareAfterUpload with the reply, and failure is logged and runs UploadFailure. The observer
 * holds the relogin observer, targets, caption and magazine, so ShareAfterUpload has what it needs
 * to share once the uploaded URL is known.
 */
package flipboard.gui;

import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceReloginObserver;

import java.util.List;

class InlineFlipUIController$ImageUploadObserver implements Flap$TypedResultObserver<FLObject> {
	final InlineFlipUIController controller;
	final ServiceReloginObserver observer;
	final List targets;
	final String caption;
	final Magazine magazine;
	InlineFlipUIController$ImageUploadObserver(InlineFlipUIController controller, ServiceReloginObserver observer, List targets, String caption, Magazine magazine) {
		this.controller = controller;
		this.observer = observer;
		this.targets = targets;
		this.caption = caption;
		this.magazine = magazine;
	}

	public void notifySuccess(FLObject result) {
		// This object is passed both as the parent and as the observer that is handed on to
		// shareItem, so the share reports back to this same observer.
		FlipboardManager.instance.runOnMainThread(new InlineFlipUIController$ImageUploadObserver$ShareAfterUpload(this, result, this));
	}

	public void notifyFailure(String message) {
		InlineFlipUIController.log.warn("Uploading image failed: %s", message);
		FlipboardManager.instance.runOnMainThread(new InlineFlipUIController$ImageUploadObserver$UploadFailure(this));
	}
}
