/*
 * A content drawer entry whose title fills the switcher label with the current edition's display
 * name and whose description is the dimmed-text string. It reports item type 10.
 */
package flipboard.model;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

public class GuideSwitch extends ContentDrawerListItemBase {
    public GuideSwitch() {
        this.title = Format.format(FlipboardApplication.instance.getString(R.string.switcher_label), FlipboardManager.instance.currentEdition.displayName);
        this.description = String.valueOf(FlipboardApplication.instance.getString(R.string.content_drawer_item_dimmed_text));
    }

    @Override
    public int getItemType() {
        return 10;
    }
}
