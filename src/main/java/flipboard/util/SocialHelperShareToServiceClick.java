/*
 * Dialog click listener that sends a share request for the stored section and item as the current
 * user, with the result going to the stored observer.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.Flap$ShareRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

final class SocialHelperShareToServiceClick implements DialogInterface.OnClickListener {
    final Section section;
    final FeedItem feedItem;
    final Flap$TypedResultObserver observer;

    SocialHelperShareToServiceClick(Section section, FeedItem feedItem, Flap$TypedResultObserver typedResultObserver) {
        this.section = section;
        this.feedItem = feedItem;
        this.observer = typedResultObserver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A new request is built on each click, so repeated clicks send repeated shares. The which
        // argument is ignored.
        new Flap$ShareRequest(SocialHelper.manager.getFlap(), FlipboardManager.instance.user, this.section, this.feedItem).send(this.observer);
    }
}
