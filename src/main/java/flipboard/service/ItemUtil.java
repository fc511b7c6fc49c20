/*
 * Decides whether a feed item carries enough content to display, rejecting empty status updates,
 * images or videos without an image, section items without a detail link, native ads whose wrapped
 * item is invalid, and section covers without a section remote id. Each rejection logs a warning,
 * and all but the native-ad case also report an "unwanted" performance metric named after the
 * reason.
 */
package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.Log;

public class ItemUtil {
    public static boolean isValidItem(FeedItem item) {
        // A status counts as empty only when it has no plain text and its url list is null or
        // empty.
        boolean isEmptyStatusUpdate = item.type.equals("status") && item.getPlainText() == null && (item.urls == null || item.urls.isEmpty());
        if (isEmptyStatusUpdate) {
            Log.mainLog.warn("Got empty status update", new Object[0]);
			FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "empty_status", 1);
            return false;
        }
        if ((item.isImage() || item.isVideo()) && item.getImage() == null) {
            Log.mainLog.warn("Got empty image", new Object[0]);
			FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "empty_image", 1);
            return false;
        }

        if (item.isSection() && item.getDetailSectionLink() == null) {
            Log.mainLog.warn("Got invalid section link", new Object[0]);
			FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "empty_section_link", 1);
            return false;
        }

        // Validity is delegated to the item the ad refers to; that recursive call reports its own
        // metric, so none is sent here.
        if (item.isNativeAd() && !ItemUtil.isValidItem(item.refersTo)) {
            Log.mainLog.warn("Got invalid native ad", new Object[0]);
            return false;
        }

        if (item.isSectionCover()) {
            // A section cover must carry a section object with a remote id.
            boolean isValidSectionCover = item.isSectionCover() & (item.section != null && item.section.remoteid != null);
            if (!isValidSectionCover) {
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "invalid_section_cover_item", 1);
                Log.mainLog.warn("Got invalid section cover item", new Object[0]);
                return false;
            }
        }

        return true;
    }
}
