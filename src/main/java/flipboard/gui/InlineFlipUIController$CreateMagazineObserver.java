/*
 * Handles the server's reply to a magazine-creation request. It takes the magazine object out of
 * the reply, turns it into a typed Magazine, adds it to the user's magazines, and then posts the
 * flip into it to the main thread.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

/**
 * A suggested magazine was created on the server: add it to the user's magazines and flip into it.
 */
class InlineFlipUIController$CreateMagazineObserver implements Flap$TypedResultObserver<FLObject> {
    final InlineFlipUIController controller;
    final FlipboardManager manager;

    InlineFlipUIController$CreateMagazineObserver(InlineFlipUIController controller, FlipboardManager manager) {
        this.controller = controller;
        this.manager = manager;
    }

    @Override
    public void notifySuccess(FLObject result) {
        FLObject object = result.getObject("magazine");
        // A reply without a magazine object goes through notifyFailure, so the user sees the same
        // error toast as for a failed request.
        if (object == null) {
            notifyFailure("no magazine in the result");
            return;
        }
        // The generic object is serialized to JSON and parsed back to produce a typed Magazine.
        final Magazine magazine = JsonSerializationWrapper.parseValue(JsonSerializationWrapper.toJson(object), Magazine.class);
        manager.user.addMagazine(magazine);
        // The magazine is added to the user on whatever thread delivers this callback; only the
        // flip is posted to the main thread.
        manager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InlineFlipUIController.flipIntoMagazine(controller, magazine);
            }
        });
    }

    @Override
    public void notifyFailure(String message) {
        InlineFlipUIController.log.warn("Creating magazine failed: %s", message);
        FLToast.showError(controller.activity, controller.activity.getString(R.string.magazine_create_failed));
    }
}
