/*
 * Runnable that tells the activity the stored item changed. The activity is cast to FeedActivity
 * when run, so any other FlipboardActivity subclass throws ClassCastException.
 */
package flipboard.util;

import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class SocialHelperNotifyFeedItemChanged implements Runnable {
    final FlipboardActivity activity;
    final FeedItem feedItem;

    SocialHelperNotifyFeedItemChanged(FlipboardActivity flipboardActivity, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.feedItem = feedItem;
    }

    @Override
    public final void run() {
        ((FeedActivity) this.activity).onFeedItemChanged(this.feedItem);
    }
}
