/*
 * Builds an author-only entry with no text, date or id, either from a Commentary's author or from
 * a section link, then lets loadImageUrl supply a missing image.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.model.FeedSectionLink;

import java.util.Iterator;

class CommentaryList$NonComment extends CommentaryList$AuthorDetails {
    CommentaryList$NonComment(Commentary commentary) {
        this.service = commentary.service;
        this.title = commentary.authorDisplayName;
        this.username = commentary.authorUsername;
        this.imageUrl = commentary.authorImage != null ? commentary.authorImage.getImage() : null;
        // The first "author" link wins; if none is found, sectionLink stays null.
        if (commentary.sectionLinks != null) {
            Iterator<FeedSectionLink> iterator = commentary.sectionLinks.iterator();
            while (iterator.hasNext()) {
                FeedSectionLink link = iterator.next();
                if ((link.type != null) && (link.type.equals("author"))) {
                    this.sectionLink = link;
                    break;
                }
            }
        }
        loadImageUrl();
    }

    /**
     * The link itself becomes the entry's sectionLink, and its imageURL is used before any service
     * icon.
     */
    CommentaryList$NonComment(FeedSectionLink sectionLink) {
        this.service = sectionLink.service;
        this.title = sectionLink.title;
        // A username is kept only for links whose linkType is "user"; every other link leaves
        // username null.
        this.username = (sectionLink.linkType != null) && (sectionLink.linkType.equals("user")) ? sectionLink.username : null;
        this.imageUrl = sectionLink.imageURL;
        this.sectionLink = sectionLink;
        loadImageUrl();
    }
}
