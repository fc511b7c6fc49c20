/*
 * Handles taps on the attribution label by reading the tag stored on the owning cover view and
 * acting on its type.
 */
package flipboard.gui.item;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

    class CoverSectionItemView$AttributionClick implements View.OnClickListener {
        final CoverSectionItemView owner;

        CoverSectionItemView$AttributionClick(CoverSectionItemView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // A String tag is parsed as a URI and opened with an ACTION_VIEW intent. A FeedItem
            // tag opens its social card, shown inline in TV mode and as a separate screen
            // otherwise. A null tag, or one of any other type, does nothing.
            Object magazineAttribution = owner.getTag();
            if (magazineAttribution != null) {
                if (magazineAttribution instanceof String) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) magazineAttribution));
                    owner.getContext().startActivity(intent);
                } else if (magazineAttribution instanceof FeedItem) {
                    if (FlipboardApplication.instance.tvMode) {
                        final FeedItem primaryItem = ((FeedItem) magazineAttribution).getPrimaryItem();
                        // In TV mode the card is anchored to the tapped view and uses the original
                        // of the item's primary item.
                        SocialHelper.showSocialCard(v, owner.section, primaryItem.getOriginal(), (FeedItem) magazineAttribution, UsageEvent.SocialCardNavFrom.layout_button);
                    } else {
                        SocialHelper.openSocialCard((FeedItem) magazineAttribution, owner.section, (FlipboardActivity) owner.getContext(), UsageEvent.SocialCardNavFrom.layout_button);
                    }
                }
            }
        }
    }
