package flipboard.activities;

import java.util.Comparator;

class AuthorNameComparator implements Comparator {
    final MuteActivity$MuteListAdapter adapter;

    AuthorNameComparator(MuteActivity$MuteListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        MuteActivity$MuteListAdapter$Author author = (MuteActivity$MuteListAdapter$Author) obj;
        MuteActivity$MuteListAdapter$Author otherAuthor = (MuteActivity$MuteListAdapter$Author) obj1;
        return author.getDisplayName().compareToIgnoreCase(otherAuthor.getDisplayName());
    }
}
