/*
 * Runs on the main thread after an image upload succeeds. The reply's result string must be a key
 * in the controller's reserved short-URL map; that entry is removed, and the item is then shared
 * using the remaining map and the upload's targets and caption.
 */
package flipboard.gui;

import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.util.ShareHelper;

class InlineFlipUIController$ImageUploadObserver$ShareAfterUpload implements Runnable {
	final InlineFlipUIController$ImageUploadObserver parent;
	final FLObject result;
	final Flap$TypedResultObserver observer;
	InlineFlipUIController$ImageUploadObserver$ShareAfterUpload(InlineFlipUIController$ImageUploadObserver parent, FLObject result, Flap$TypedResultObserver observer) {
		this.parent = parent;
		this.result = result;
		this.observer = observer;
	}

	public void run() {
		String resultUrl = result.getString("result");
		// If there is no map, or the URL is not a key in it, the failure goes through the parent's
		// notifyFailure, which logs it, shows an error toast and hides the UI.
		if (parent.controller.shortUrls != null && parent.controller.shortUrls.remove(resultUrl) != null) {
			ShareHelper.shareItem(observer, parent.observer, parent.controller.shortUrls, parent.targets, parent.caption, parent.controller.itemId, parent.magazine.service, parent.controller.sourceUrl, parent.controller.section, parent.controller.activity);
			return;
		}
		parent.notifyFailure("got unexpected short url: " + resultUrl);
	}
}
