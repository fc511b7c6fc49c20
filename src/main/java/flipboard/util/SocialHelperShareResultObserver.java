/*
 * Result observer for sharing an item to a service. Success shows a success toast titled by the
 * service's past-tense alert text and marks the item shared, both on the main thread. Failure logs
 * a warning and shows an error built from the service's share verb.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.SocialFormatter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;

final class SocialHelperShareResultObserver implements Flap$TypedResultObserver {
    final FeedItem feedItem;
    final ConfigService service;
    final FlipboardActivity activity;

    SocialHelperShareResultObserver(FeedItem feedItem, ConfigService service, FlipboardActivity flipboardActivity) {
        this.feedItem = feedItem;
        this.service = service;
        this.activity = flipboardActivity;
    }

    @Override
    public final void notifySuccess(Object response) {
        // the log call was stripped from the build; only its arguments remain
        Log log = SocialHelper.log;
        Object[] args = new Object[]{this.feedItem.id};
        final String tag = this.service.pastTenseShareAlertTitle();
        // With a null title no toast appears and the item is not marked shared, even though the
        // share succeeded.
        if (tag != null) {
            SocialHelper.manager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.getToast().show(R.drawable.toast_success, tag);
                    feedItem.setShared();
                }
            });
        }
    }

    @Override
    public final void notifyFailure(String message) {
        SocialHelper.log.warn("failed to share %s: %s", this.feedItem.id, message);
        // Unlike the success path, the error is shown directly on the calling thread.
        FLToast.showError(this.activity, SocialFormatter.getShareVerb(this.activity, this.service));
    }
}
