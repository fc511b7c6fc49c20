/*
 * Click listener that toggles the like on the item stored as the tapped view's tag, then refreshes
 * the attribution's state.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

class AttributionSocial$LikeClick implements View.OnClickListener {
    final AttributionSocial socialCard;
    final Section section;

    AttributionSocial$LikeClick(AttributionSocial socialCard, Section section) {
        this.socialCard = socialCard;
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        // Unchecked cast: the button's tag must be set to a FeedItem.
        SocialHelper.toggleLike((FeedItem) v.getTag(), this.socialCard.activity, this.section);
        this.socialCard.updateAttributionState();
    }
}
