/*
 * Returns the first section link of a feed item whose type is "topic" (ignoring case) and whose
 * title is set, or null when no link qualifies. sectionLinks must be non-null.
 */
package flipboard.util;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

import java.util.Iterator;

public class TopicHelper {
    public static FeedSectionLink findTopicLink(FeedItem feedItem) {
        Iterator it = feedItem.sectionLinks.iterator();
        FeedSectionLink feedSectionLink;
        do {
            if (!it.hasNext()) {
                return null;
            }
            feedSectionLink = (FeedSectionLink) it.next();
        } while (feedSectionLink.type == null || !feedSectionLink.type.equalsIgnoreCase("topic") || feedSectionLink.title == null);
        return feedSectionLink;
    }
}
