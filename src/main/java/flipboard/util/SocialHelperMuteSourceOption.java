/*
 * Runnable that opens the mute-source dialog for the stored activity and item each time it runs.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class SocialHelperMuteSourceOption implements Runnable {
    final FlipboardActivity activity;
    /**
     * The item whose source the dialog offers to mute.
     */
    final FeedItem feedItem;

    SocialHelperMuteSourceOption(FlipboardActivity flipboardActivity, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.feedItem = feedItem;
    }

    @Override
    public final void run() {
        SocialHelper.showMuteSourceDialog(this.activity, this.feedItem);
    }
}
