/*
 * Records the time and item id when an item with a source magazine URL is opened in detail view.
 * Any other item, or null, resets the time to zero.
 */
package flipboard.usage;

import flipboard.model.FeedItem;

public class UsageTracker {

    public static long lastFlipmagArticleTap;
    public static String lastFlipmagArticleTapItemId;

    public static void onItemClickOpenDetailView(FeedItem item) {
        if (item != null && item.sourceMagazineURL != null) {
            lastFlipmagArticleTap = System.currentTimeMillis();
            lastFlipmagArticleTapItemId = item.id;
        } else {
            lastFlipmagArticleTap = 0;
        }
    }
}
