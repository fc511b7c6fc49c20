/*
 * Runnable that opens the mute dialog for the stored activity, section and item. Each run opens a
 * new dialog.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelperMuteAuthorOption implements Runnable {
    final FlipboardActivity activity;
    final Section section;
    final FeedItem feedItem;

    SocialHelperMuteAuthorOption(FlipboardActivity flipboardActivity, Section section, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.section = section;
        this.feedItem = feedItem;
    }

    @Override
    public final void run() {
        // Delegates entirely to SocialHelper, so the dialog's content is decided there.
        SocialHelper.showMuteDialog(this.activity, this.section, this.feedItem);
    }
}
