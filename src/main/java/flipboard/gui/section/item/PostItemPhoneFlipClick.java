/*
 * Starts an inline flip of the bound item from its section when the flip control is clicked,
 * recording layout as where the flip came from.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

class PostItemPhoneFlipClick implements View.OnClickListener {
    final PostItemPhone phone;
    final Section section;
    final FeedItem item;

    PostItemPhoneFlipClick(PostItemPhone phone, Section section, FeedItem item) {
        this.phone = phone;
        this.section = section;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The container's context must be a FlipboardActivity, or the cast fails.
        SocialHelper.startInlineFlip((FlipboardActivity) phone.container.getContext(), phone.container, section, item, UsageEvent.FlipItemNavFrom.layout);
    }
}
