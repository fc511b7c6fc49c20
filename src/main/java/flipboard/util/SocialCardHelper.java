package flipboard.util;

import flipboard.model.FeedItem;

/**
 * Helpers of the social card, where the user comments on or shares an item.
 */
public class SocialCardHelper {

    /** The text that a share starts with: the item's title and its link, each when present. */
    public static String buildShareText(FeedItem item) {
        String title = item.getStrippedTitle();
        String url = item.sourceURL;
        if (title == null) {
            return url != null ? url : "";
        }
        return url != null ? title + " " + url : title;
    }
}
