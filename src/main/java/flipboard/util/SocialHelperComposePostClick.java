/*
 * Dialog click listener that starts composing a post about the stored item in the stored section,
 * whichever button or row was clicked.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelperComposePostClick implements DialogInterface.OnClickListener {
    final FeedItem feedItem;
    final FlipboardActivity activity;
    final Section section;

    SocialHelperComposePostClick(FeedItem feedItem, FlipboardActivity flipboardActivity, Section section) {
        this.feedItem = feedItem;
        this.activity = flipboardActivity;
        this.section = section;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is not used, so every click takes this same path.
        SocialHelper.composePost(this.feedItem, this.activity, this.section);
    }
}
