/*
 * Result observer for a flag request on an item. On success, an ItemHidden event with the
 * item-flagged message is posted on the user's bus from the main thread. On failure, a flag-failed
 * toast is shown on the activity, also from the main thread.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.section.SectionFragment$ItemHidden;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

final class SocialHelperRemoveFromMagazineObserver implements Flap$TypedResultObserver {
    final FeedItem feedItem;
    final FlipboardActivity activity;

    SocialHelperRemoveFromMagazineObserver(FeedItem feedItem, FlipboardActivity flipboardActivity) {
        this.feedItem = feedItem;
        this.activity = flipboardActivity;
    }

    @Override
    public final void notifySuccess(Object response) {
        // the log call was stripped from the build; only its arguments remain
        Log log = ShareHelper.log;
        // The response is cast to FLObject, so a response of any other type throws
        // ClassCastException before the event is posted.
        Object[] args = new Object[]{(FLObject) response};
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The event is built from the item captured at construction, not from the
                // response.
                FlipboardManager.instance.user.bus.post(new SectionFragment$ItemHidden(feedItem, R.string.item_flagged));
            }
        });
    }

    @Override
    public final void notifyFailure(String message) {
        Log log = ShareHelper.log;
        Object[] args = new Object[]{message};
        SocialHelper.manager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.getToast().show(0, activity.getResources().getString(R.string.flag_failed));
            }
        });
    }
}
