/*
 * Result observer for a mark-unread request on one item.
 */
package flipboard.util;

import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;

final class SocialHelper$MarkUnreadObserver implements Flap$TypedResultObserver {
    final FeedItem item;

    @Override
    public final void notifySuccess(Object result) {
        Log log = SocialHelper.log;
        Object[] args = {item.id};
    }

    @Override
    public final void notifyFailure(String message) {
        // A failure logs a warning naming the item id, so the failed item can be identified.
        Log.mainLog.warn("failed to mark unread %s ", new Object[] {item.id});
    }

    SocialHelper$MarkUnreadObserver(FeedItem item) {
        super();
        this.item = item;
    }
}
