/*
 * Builds one comment entry from either a Commentary or a FeedItem, copying the author, text, date
 * and id and picking the author link. Both constructors set the inherited fields before calling
 * loadImageUrl, because that method only fills a missing imageUrl once service and imageUrl are
 * known. Only the Commentary constructor keeps the source object and a delete permission; other
 * code relies on commentary being null for feed items.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

import java.util.Iterator;
import java.util.List;

class CommentaryList$Comment extends CommentaryList$AuthorDetails {
    final boolean canDelete;
    Commentary commentary;
    long dateMillis;
    final String id;
    String text;
    List<FeedSectionLink> sectionLinks;

    /**
     * Keeps the Commentary itself so later removal can pass it back; canDelete is copied from the
     * source.
     */
    CommentaryList$Comment(Commentary commentary) {
        this.service = commentary.service;
        this.title = commentary.authorDisplayName;
        this.username = commentary.authorUsername;
        this.imageUrl = commentary.authorImage != null ? commentary.authorImage.getImage() : null;
        this.text = commentary.text;
        // dateCreated is in seconds and is widened to a long before scaling, so 1500 becomes
        // 1,500,000 milliseconds without int overflow.
        this.dateMillis = (1000L * commentary.dateCreated);
        this.id = commentary.id;
        this.commentary = commentary;
        this.sectionLinks = commentary.sectionLinks;
        // Picks the first link whose type is "author"; a null list or no match leaves sectionLink
        // null, and links with a null type are skipped.
        if (this.sectionLinks != null) {
            Iterator<FeedSectionLink> iterator = this.sectionLinks.iterator();
            while (iterator.hasNext()) {
                FeedSectionLink link = iterator.next();
                if ((link.type != null) && (link.type.equals("author"))) {
                    this.sectionLink = link;
                    break;
                }
            }
        }
        this.canDelete = commentary.canDelete;
        // Must run after service and imageUrl are set, since it reads both.
        loadImageUrl();
    }

    /**
     * Same mapping for a feed item, but commentary is never set, so it stays null.
     */
    CommentaryList$Comment(FeedItem feedItem) {
        this.service = feedItem.service;
        this.title = feedItem.authorDisplayName;
        this.username = feedItem.authorUsername;
        this.imageUrl = feedItem.authorImage != null ? feedItem.authorImage.getImage() : null;
        this.text = feedItem.text;
        this.dateMillis = (1000L * feedItem.dateCreated);
        this.id = feedItem.id;
        this.sectionLinks = feedItem.sectionLinks;
        if (this.sectionLinks != null) {
            Iterator<FeedSectionLink> iterator = this.sectionLinks.iterator();
            while (iterator.hasNext()) {
                FeedSectionLink link = iterator.next();
                if ((link.type != null) && (link.type.equals("author"))) {
                    this.sectionLink = link;
                    break;
                }
            }
        }
        // Entries built from feed items can never be deleted.
        this.canDelete = false;
        loadImageUrl();
    }
}
