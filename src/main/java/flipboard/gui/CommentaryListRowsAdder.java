/*
 * Runnable that appends the commentary list's rows in a fixed order: one group per name for
 * shared-with entries, then one per name for likes, then the comments, then the replies. The lists
 * map gives the names for each type, and the users and counts maps give each name's user list and
 * total.
 */
package flipboard.gui;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CommentaryListRowsAdder implements Runnable {
    final CommentaryList commentaryList;
    final Map lists;
    final Map users;
    final Map counts;
    final List items;
    final int position;
    final List extras;

    CommentaryListRowsAdder(CommentaryList commentaryList, Map lists, Map users, Map counts, List items, int position, List extras) {
        this.commentaryList = commentaryList;
        this.lists = lists;
        this.users = users;
        this.counts = counts;
        this.items = items;
        this.position = position;
        this.extras = extras;
    }

    @Override
    public void run() {
        // The array order decides the row order, so every sharedwith group is added before any
        // like group.
        String[] types = new String[2];
        types[0] = "sharedwith";
        types[1] = "like";
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            List list = (List) this.lists.get(type);
            // A type with no entry in the map is skipped; a name missing from users or counts
            // passes null on.
            if (list != null) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    String name = (String) iterator.next();
                    CommentaryList.addNonCommentGroup(this.commentaryList, name, (List) this.users.get(name), (Integer) this.counts.get(name));
                }
            }
        }
        // Comments and replies are added only after every non-comment group, so they follow those
        // groups.
        CommentaryList.addComments(this.commentaryList, this.items, this.position);
        CommentaryList.addReplies(this.commentaryList, this.extras);
    }
}
