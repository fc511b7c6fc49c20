/*
 * Runnable that merges a fetched activity item into a feed item's commentary, records when that
 * activity expires, and notifies listeners only when the merge changed something.
 */
package flipboard.model;

 class FeedItemActivityApplier implements Runnable {
    final CommentaryResult.Item activity;
    final FeedItem feedItem;
    final long activityExpires;

    FeedItemActivityApplier(FeedItem feedItem, long activityExpires, CommentaryResult.Item activity) {
        this.feedItem = feedItem;
        this.activityExpires = activityExpires;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.feedItem.ensureCommentary();
        this.feedItem.activityExpires = this.activityExpires;
        // hasChanged must be asked before commentary is replaced, because afterwards it would
        // compare against the already merged result.
        boolean hasChanged = this.feedItem.commentary.hasChanged(this.activity);
        this.feedItem.commentary = this.feedItem.commentary.withActivity(this.activity);
        if (hasChanged) {
            this.feedItem.notifyCommentaryChanged();
        }
    }
}
