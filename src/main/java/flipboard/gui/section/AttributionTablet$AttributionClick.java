/*
 * Tap handler for a tablet attribution. The action is chosen by the attribution view's own tag,
 * not the tapped view's. A String tag opens as a URL with an ACTION_VIEW intent, and a FeedItem
 * tag opens its social card. A null or any other tag does nothing.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

/* Link out to the item's URL, or open the item's social card */
class AttributionTablet$AttributionClick implements View.OnClickListener {
    final AttributionTablet tablet;

    AttributionTablet$AttributionClick(AttributionTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public void onClick(final View view) {
        Object tag = tablet.getTag();
        if (tag != null) {
            // Open URL
            if (tag instanceof String) {
                String url = (String) tag;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                tablet.getContext().startActivity(intent);
                // Open item detail
            } else if (tag instanceof FeedItem) {
                // In TV mode, showSocialCard gets the tapped view, the primary item's original and
                // the tagged item. Otherwise openSocialCard is used with the host activity, which
                // must be a FlipboardActivity.
                if (FlipboardApplication.instance.tvMode) {
                    SocialHelper.showSocialCard(view, tablet.section, ((FeedItem)tag).getPrimaryItem().getOriginal(), (FeedItem)tag,
                            UsageEvent.SocialCardNavFrom.layout_button);
                } else {
                    SocialHelper.openSocialCard((FeedItem)tag, tablet.section, (FlipboardActivity)tablet.getContext(),
                            UsageEvent.SocialCardNavFrom.layout_button);
                }
            }
        }
    }
}
