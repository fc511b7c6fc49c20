/*
 * Runnable that marks a feed item's commentary as shared by the user's account and notifies
 * listeners; with no such account it does nothing beyond ensureCommentary. The account is looked
 * up by feedItem.service, not by socialServiceName as the like runnables do.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class FeedItemSharedMarker implements Runnable {
    final FeedItem feedItem;

    FeedItemSharedMarker(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    @Override
    public void run() {
        this.feedItem.ensureCommentary();
        Account account = FlipboardManager.instance.user.getAccount(this.feedItem.service);
        if (account != null) {
            this.feedItem.commentary.setShared(true, account);
            this.feedItem.notifyCommentaryChanged();
        }
    }
}
