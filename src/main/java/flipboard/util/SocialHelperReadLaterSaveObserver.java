/*
 * Result observer for saving an item to a read-later service. Both callbacks move their UI work
 * onto the main thread with runOnMainThread. Success also submits a read_later usage event
 * carrying the item's ids, source URL, type and the service id. Failure logs a warning before
 * posting its toast. The title fills both toast texts, and the destination appears only in the
 * warning.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.usage.UsageEvent;




final class SocialHelperReadLaterSaveObserver implements Flap$TypedResultObserver {
    final FeedItem feedItem;
    final ConfigService service;
    final FlipboardActivity activity;
    final String title;
    final String destination;

    SocialHelperReadLaterSaveObserver(FeedItem feedItem, ConfigService service, FlipboardActivity activity, String title, String destination) {
        this.feedItem = feedItem;
        this.service = service;
        this.activity = activity;
        this.title = title;
        this.destination = destination;
    }

    @Override
    public final void notifySuccess(Object response) {
        SocialHelper.manager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The usage event is built and submitted inside the main-thread runnable, together
                // with the success toast, so it is only sent for a save that succeeded.
                UsageEvent usage = new UsageEvent(UsageEvent.EventAction.read_later, UsageEvent.EventCategory.general);
                usage.set(UsageEvent.CommonEventData.item_id, feedItem.id);
                usage.set(UsageEvent.CommonEventData.section_id, feedItem.sectionID);
                usage.set(UsageEvent.CommonEventData.url, feedItem.sourceURL);
                usage.set(UsageEvent.CommonEventData.item_partner_id, feedItem.partnerID);
                usage.set(UsageEvent.CommonEventData.item_type, feedItem.type);
                usage.set(UsageEvent.CommonEventData.type, service.id);
                usage.submit();
                // The saved-message resource is a format string that receives the title through
                // Format.format.
                activity.getToast().show(0, Format.format(activity.getString(R.string.read_later_saved), title));
            }
        });
    }

    @Override
    public final void notifyFailure(String message) {
        // The warning is written on the calling thread, before the toast is posted.
        SocialHelper.log.warn("failed to save item to %s [%s]: %s", this.destination, this.feedItem.sourceURL, message);
        SocialHelper.manager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.getToast().show(0, Format.format(activity.getString(R.string.read_later_failed), title));
            }
        });
    }
}
