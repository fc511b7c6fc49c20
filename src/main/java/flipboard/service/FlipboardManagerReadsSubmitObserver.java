/*
 * Result of sending a batch of read items to the server. Whether the request succeeds or fails,
 * isSubmittingReads is cleared at the end, so another submission can start.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.util.List;

// The submitted reads leave the pending ones once the server has them.
class FlipboardManagerReadsSubmitObserver implements Flap$TypedResultObserver<FLObject> {
    final FlipboardManager manager;
    final List<FeedItem> items;
    final Section section;

    FlipboardManagerReadsSubmitObserver(FlipboardManager manager, List<FeedItem> items, Section section) {
        this.manager = manager;
        this.items = items;
        this.section = section;
    }

    @Override
    public void notifySuccess(FLObject result) {
        for (FeedItem item : items) {
            // Only this batch's ids are removed, so reads added while the request was running stay
            // pending.
            manager.pendingReads.remove(item.id);
        }
        manager.isSubmittingReads.set(false);
    }

    @Override
    public void notifyFailure(String message) {
        // On failure nothing is removed, so the batch stays in pendingReads.
        manager.isSubmittingReads.set(false);
    }
}
