/*
 * Runnable that swaps a whole new commentary into a feed item, recomputes its liked flag for the
 * user's account on the item's social service, and notifies listeners every time.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class FeedItemCommentaryReplacer implements Runnable {
    final CommentaryResult.Item commentary;
    final FeedItem feedItem;

    FeedItemCommentaryReplacer(FeedItem feedItem, CommentaryResult.Item commentary) {
        this.feedItem = feedItem;
        this.commentary = commentary;
    }

    @Override
    public void run() {
        this.feedItem.commentary = this.commentary;
        // getAccount can yield null when the user has no account for that service, and the result
        // is passed to isLiked as it is.
        Account account = FlipboardManager.instance.user.getAccount(this.feedItem.socialServiceName());
        this.feedItem.isLiked = this.commentary.isLiked(account);
        this.feedItem.notifyCommentaryChanged();
    }
}
