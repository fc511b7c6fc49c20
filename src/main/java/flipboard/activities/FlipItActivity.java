/*
 * Activity that only hosts an inline flip UI. It reads the item reference, link, navigation source
 * and optional section id from the intent extras, shows an InlineFlipUIController, and finishes
 * when that controller is dismissed.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.gui.InlineFlipUIController;
import flipboard.gui.InlineFlipUIController$OnDismissListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;

public class FlipItActivity extends FlipboardActivity implements InlineFlipUIController$OnDismissListener {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Setup is skipped if the activity is already finishing; with no extras nothing is shown.
        if (!isFinishing()) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String itemId = extras.getString("flipboard.extra.reference");
                String sourceUrl = extras.getString("flipboard.extra.reference.link");
                UsageEvent.FlipItemNavFrom navFrom = UsageEvent.FlipItemNavFrom.valueOf(extras.getString("flipboard.extra.navigating.from"));
                String sectionId = extras.getString("extra_section_id");
                // The user's sections are searched only when a section id was supplied; otherwise
                // null is passed.
                Section sectionByRemoteId = sectionId != null ? FlipboardManager.instance.user.getSectionByRemoteId(sectionId) : null;
                InlineFlipUIController inlineFlipUIController = new InlineFlipUIController(this, sectionByRemoteId, null, itemId, sourceUrl, navFrom);
                inlineFlipUIController.dismissListener = this;
                inlineFlipUIController.show();
            }
        }
    }

    @Override
    public final void onDismiss() {
        finish();
    }
}
