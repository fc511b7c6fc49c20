/*
 * After every edit, each share toggle is made visible only when the caption is non-empty and the
 * controller's matching service flag is set; otherwise it is set to GONE.
 */
package flipboard.gui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The share toggles show only while there is a caption to share.
 */
class InlineFlipUIController$CaptionWatcher implements TextWatcher {
    final InlineFlipUIController controller;

    InlineFlipUIController$CaptionWatcher(InlineFlipUIController controller) {
        this.controller = controller;
    }

    /**
     * Only the final text matters, so the two earlier callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty caption hides both toggles even when hasTwitter or hasFacebook is set.
        boolean hasCaption = s.length() > 0;
        controller.twitterShareToggle.setVisibility(controller.hasTwitter && hasCaption ? View.VISIBLE : View.GONE);
        controller.facebookShareToggle.setVisibility(controller.hasFacebook && hasCaption ? View.VISIBLE : View.GONE);
    }
}
