/*
 * Runnable that sets a feed item's liked state in its commentary for the user's account on the
 * item's social service. It then recomputes isLiked from the commentary and notifies listeners
 * only if the value differs from before.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class FeedItemLikedStateUpdater implements Runnable {
    final FeedItem feedItem;
    final boolean liked;

    FeedItemLikedStateUpdater(FeedItem feedItem, boolean liked) {
        this.feedItem = feedItem;
        this.liked = liked;
    }

    @Override
    public void run() {
        // Read before any change, so the notify check compares the old value against the new one.
        boolean wasLiked = this.feedItem.isLiked();
        this.feedItem.ensureCommentary();
        Account account = FlipboardManager.instance.user.getAccount(this.feedItem.socialServiceName());
        // Without an account for that service, nothing changes and no notice is sent.
        if (account != null) {
            this.feedItem.commentary.setLiked(this.liked, account);
            this.feedItem.isLiked = this.feedItem.commentary.isLiked(account);
            if (wasLiked != this.feedItem.isLiked) {
                this.feedItem.notifyCommentaryChanged();
            }
        }
    }
}
