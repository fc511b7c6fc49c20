/*
 * Login observer that, after a service login, starts composing a post about the stored item in the
 * stored section, using the user's account for that service. A failed login does nothing.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelperComposeAfterLogin implements SocialHelper.ServiceLoginObserver {
    final FlipboardActivity activity;
    final FeedItem feedItem;
    final Section section;

    SocialHelperComposeAfterLogin(FlipboardActivity activity, FeedItem feedItem, Section section) {
        this.activity = activity;
        this.feedItem = feedItem;
        this.section = section;
    }

    @Override
    public final void onServiceLogin(boolean loggedIn, ConfigService service) {
        if (loggedIn) {
            // The account is looked up by the id of the service just logged into.
            SocialHelper.composeWithAccount(SocialHelper.manager.user.getAccount(service.id), this.activity, this.feedItem, this.section);
        }
    }
}
