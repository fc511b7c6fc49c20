/*
 * When run, asks the manager to reserve a URL and, on success, records in the controller's
 * shortUrls map that the returned URL belongs to this image path. ShareAfterUpload later removes
 * that entry again. A failed reservation is only logged, and the map gets no entry for this image.
 */
package flipboard.gui;

import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

import java.util.HashMap;

/**
 * Reserves a short URL for the image to be flipped; the image is uploaded under it when a
 * magazine is picked.
 */
class InlineFlipUIController$ShortUrlReserver implements Runnable {
    final InlineFlipUIController controller;
    final FlipboardManager manager;
    final String shareImagePath;

    InlineFlipUIController$ShortUrlReserver(InlineFlipUIController controller, FlipboardManager manager, String shareImagePath) {
        this.controller = controller;
        this.manager = manager;
        this.shareImagePath = shareImagePath;
    }

    @Override
    public void run() {
        // Without an image path there is nothing to reserve a URL for.
        if (shareImagePath == null) {
            return;
        }
        manager.reserveUrl(new Flap$TypedResultObserver<FLObject>() {
            @Override
            public void notifySuccess(final FLObject result) {
                // The map is created and written only on the main thread, the same thread
                // ShareAfterUpload reads it on.
                manager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The map is created lazily and stays null until the first reservation
                        // succeeds; ShareAfterUpload checks for null before using it.
                        if (controller.shortUrls == null) {
                            controller.shortUrls = new HashMap<>();
                        }
                        controller.shortUrls.put(result.getString("result"), shareImagePath);
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                InlineFlipUIController.log.warn("Reserving a url for the image failed: %s", message);
            }
        });
    }
}
