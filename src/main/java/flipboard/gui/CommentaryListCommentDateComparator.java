/*
 * Orders Commentary entries by creation time, oldest first, and reverses that order when the
 * list's service asks for newest comments first.
 */
package flipboard.gui;

import flipboard.model.Commentary;

import java.util.Comparator;

class CommentaryListCommentDateComparator implements Comparator {
    final CommentaryList commentaryList;

    CommentaryListCommentDateComparator(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public int compare(Object first, Object second) {
        Commentary firstCommentary = (Commentary) first;
        Commentary secondCommentary = (Commentary) second;
        long l = firstCommentary.dateCreated - secondCommentary.dateCreated;
        int order;
        // Only the sign of the difference is used, so the base order is always -1, 0 or 1; for
        // example, dates 200 and 100 give 1.
        if (l > 0L) {
            order = 1;
        } else if (l == 0L) {
            order = 0;
        } else {
            order = -1;
        }
        // With newestCommentsFirst set, the sign flips: 200 against 100 then gives -1, so the
        // newer comment sorts ahead.
        return order * (this.commentaryList.service.newestCommentsFirst ? -1 : 1);
    }
}
