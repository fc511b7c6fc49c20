/*
 * Callback for a like or unlike request on a feed item that forwards each outcome to a screen's
 * observer held only weakly. On success it marks the section for refresh and fetches an update in
 * the background. On failure or a relogin request it sets the item's liked state back to
 * !shouldLike before forwarding.
 */
package flipboard.model;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;

import java.lang.ref.WeakReference;

class FeedItemLikeRequestObserver extends ServiceReloginObserver {
    final FeedItem feedItem;
    final FlipboardActivity activity;
    /**
     * Held weakly, so this callback does not keep the screen's observer alive; get() may return
     * null, and every forward checks for that.
     */
    final WeakReference observerReference;
    final Section section;
    final boolean shouldLike;

    FeedItemLikeRequestObserver(FeedItem feedItem, WeakReference observerReference, Section section, boolean shouldLike, final FlipboardActivity activity) {
        this.feedItem = feedItem;
        this.observerReference = observerReference;
        this.section = section;
        this.shouldLike = shouldLike;
        this.activity = activity;
    }

    @Override
    protected FlipboardActivity getActivity() {
        return this.activity;
    }

    @Override
    public void notifySuccess(FLObject result) {
        ServiceReloginObserver observer = (ServiceReloginObserver) this.observerReference.get();
        if (observer != null) {
            observer.notifySuccess(result);
        }
        // the section's refresh does not hang on the screen's callback, which only a weak reference holds
        this.section.needsRefresh = true;
        final Section section = this.section;
        // fetchUpdate runs through runInBackground, off the thread that delivered the success.
        FlipboardManager.instance.runInBackground("FeedItem:notifySuccess", new Runnable() {
            @Override
            public void run() {
                section.fetchUpdate(false, null, null);
            }
        });
    }

    @Override
    public void notifyFailure(String error) {
        // Restores the state from before the request: a failed like leaves the item unliked, and a
        // failed unlike leaves it liked.
        this.feedItem.setLiked(!this.shouldLike);
        ServiceReloginObserver observer = (ServiceReloginObserver) this.observerReference.get();
        if (observer != null) {
            observer.notifyFailure(error);
        }
    }

    @Override
    public void reloginToService(String serviceName, String service) {
        // The same revert applies before the screen's observer is asked to relogin.
        this.feedItem.setLiked(!this.shouldLike);
        ServiceReloginObserver observer = (ServiceReloginObserver) this.observerReference.get();
        if (observer != null) {
            observer.reloginToService(serviceName, service);
        }
    }
}
