/*
 * Handles taps on the cover's like button. It toggles the like on the bound magazine's primary
 * item, updates the buttons at once and submits a like usage event. A tap with no bound item only
 * records an unwanted-action performance metric.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

    /**
     * Likes or unlikes the magazine when the like button is tapped and reports the like.
     */
    class CoverSectionItemView$LikeClick implements View.OnClickListener {
        final CoverSectionItemView owner;

        CoverSectionItemView$LikeClick(CoverSectionItemView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            FeedItem item = null;
            if (owner.getItem() != null && owner.getItem().getPrimaryItem() != null) {
                item = owner.getItem().getPrimaryItem();
            }

            if (item != null) {
                // like is the state to show after the toggle: false for anonymous users or when
                // the item was already liked, true otherwise.
                boolean like = true;
                if (FlipboardManager.instance.user.hasNoFlipboardAccount()) {
                    like = false;
                } else if (item.isLiked()) {
                    // Unlike
                    like = false;
                }

                // The context is cast to FlipboardActivity, so the view must live in one.
                SocialHelper.toggleLike(item, (FlipboardActivity) owner.getContext(), owner.section);
                owner.updateLikeButtons(like);

                // The event is submitted as a like action whether the tap liked or unliked;
                // item.section must be non-null.
                UsageEvent event = new UsageEvent(UsageEvent.EventAction.like, UsageEvent.EventCategory.magazine);
                event.set(UsageEvent.CommonEventData.magazine_id, item.id);
                event.set(UsageEvent.CommonEventData.section_id, item.section.remoteid);
                event.set(UsageEvent.CommonEventData.partner_id, item.section.partnerId);
                event.submit();
            } else {
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "magazine_like_tapped_with_no_item", 1);
            }
        }
    }
