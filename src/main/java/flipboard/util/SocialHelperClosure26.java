package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class SocialHelperClosure26 implements Runnable {
    final FlipboardActivity activity;
    final FeedItem feedItem;

    SocialHelperClosure26(FlipboardActivity flipboardActivity, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.feedItem = feedItem;
    }

    @Override
    public final void run() {
        SocialHelper.showMuteSourceDialog(this.activity, this.feedItem);
    }
}
