/*
 * Orders FeedItem replies by creation time, always newest first, whatever the list's comment order
 * setting is.
 */
package flipboard.gui;

import flipboard.model.FeedItem;

import java.util.Comparator;

class CommentaryListReplyDateComparator implements Comparator {
    final CommentaryList commentaryList;

    CommentaryListReplyDateComparator(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public int compare(Object first, Object second) {
        FeedItem firstItem = (FeedItem) first;
        FeedItem secondItem = (FeedItem) second;
        long l = firstItem.dateCreated - secondItem.dateCreated;
        // A later first item returns -1 so that it sorts ahead; for example, dates 300 and 100
        // give -1.
        if (l > 0L)
            return -1;
        if (l == 0L)
            return 0;
        return 1;
    }
}
