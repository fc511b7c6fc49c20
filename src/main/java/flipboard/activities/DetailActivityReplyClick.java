/*
 * Menu click handler that opens the social card for a feed item and tags the navigation as coming
 * from the detail button.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

class DetailActivityReplyClick implements MenuItem.OnMenuItemClickListener {

    /**
     * Captured when the handler is built, so a click acts on this item even if the activity has
     * since moved its displayed item.
     */
    final FeedItem feedItem;

    final DetailActivity activity;

    DetailActivityReplyClick(DetailActivity activity, FeedItem feedItem) {
        this.activity = activity;
        this.feedItem = feedItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SocialHelper.openSocialCard(feedItem, activity.section, activity,
                UsageEvent.SocialCardNavFrom.detail_button);
        return true;
    }
}
