/*
 * Click listener for the comment button of a social attribution. Like the attribution tap, it
 * opens the social card for the original item, but with the section given at construction.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

class AttributionSocial$CommentClick implements View.OnClickListener {
    final AttributionSocial socialCard;
    final Section section;

    AttributionSocial$CommentClick(AttributionSocial socialCard, Section section) {
        this.socialCard = socialCard;
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        SocialHelper.openSocialCard(this.socialCard.originalItem, this.section, this.socialCard.activity, UsageEvent.SocialCardNavFrom.layout_button);
    }
}
