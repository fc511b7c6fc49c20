/*
 * Activity-result listener for the create-magazine screen. On success it reads the new magazine's
 * id from the result, finds the user's magazine with that remote id, flips into it and hides the
 * inline UI.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.FlipboardActivity$ActivityResultListener;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;

/**
 * A new magazine was made in the create-magazine screen: flip into it.
 */
class InlineFlipUIController$CreatedMagazineResult implements FlipboardActivity$ActivityResultListener {
    final InlineFlipUIController controller;

    InlineFlipUIController$CreatedMagazineResult(InlineFlipUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        // A cancelled result, or one without data, does nothing and leaves the UI open.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String magazineId = data.getStringExtra("extra_created_magazine_id");
        // If no magazine matches, including when the id extra is absent, the loop ends and the UI
        // stays open.
        for (Magazine magazine : FlipboardManager.instance.user.getAllMagazines()) {
            if (magazine.remoteid != null && magazine.remoteid.equals(magazineId)) {
                InlineFlipUIController.flipIntoMagazine(controller, magazine);
                // The UI is hidden only after a match, and the first matching magazine wins.
                controller.hide(false);
                return;
            }
        }
    }
}
