/*
 * Click listener that shares an item through SocialHelper.shareWithService, using the
 * attribution's activity. The item and section are bound when the listener is built, not read at
 * click time.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

class AttributionSocial$ShareClick implements View.OnClickListener {
    final AttributionSocial socialCard;
    final Section section;
    final FeedItem item;

    AttributionSocial$ShareClick(AttributionSocial socialCard, Section section, FeedItem feedItem) {
        this.socialCard = socialCard;
        this.section = section;
        this.item = feedItem;
    }

    @Override
    public void onClick(View v) {
        SocialHelper.shareWithService(this.socialCard.activity, this.section, this.item);
    }
}
