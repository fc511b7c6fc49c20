/*
 * Orders author entries alphabetically by display name, ignoring case, for the sort in the mute
 * list adapter's buildAuthorItems.
 */
package flipboard.activities;

import java.util.Comparator;

class AuthorNameComparator implements Comparator {
    final MuteActivity$MuteListAdapter adapter;

    AuthorNameComparator(MuteActivity$MuteListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public int compare(Object first, Object second) {
        MuteActivity$MuteListAdapter$Author author = (MuteActivity$MuteListAdapter$Author) first;
        MuteActivity$MuteListAdapter$Author otherAuthor = (MuteActivity$MuteListAdapter$Author) second;
        // getDisplayName never returns null, so an author with no names compares as the empty
        // string and sorts ahead of any named one.
        return author.getDisplayName().compareToIgnoreCase(otherAuthor.getDisplayName());
    }
}
