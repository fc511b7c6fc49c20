/*
 * Click listener that opens the social card for the attribution's original item. It uses the
 * attribution's section and activity and marks the navigation as coming from a layout button.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

class AttributionSocial$AttributionClick implements View.OnClickListener {
    final AttributionSocial owner;

    AttributionSocial$AttributionClick(AttributionSocial owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SocialHelper.openSocialCard(this.owner.originalItem, this.owner.section, this.owner.activity,
                UsageEvent.SocialCardNavFrom.layout_button);
    }
}
