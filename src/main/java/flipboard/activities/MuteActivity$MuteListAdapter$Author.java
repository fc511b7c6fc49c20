/*
 * Wraps one muted author record for the mute list, with a muted flag that starts true and a
 * changed flag set by the checkbox listener.
 */
package flipboard.activities;

import flipboard.model.UserState$MutedAuthor;

class MuteActivity$MuteListAdapter$Author {
    boolean changed;
    final MuteActivity$MuteListAdapter adapter;
    boolean muted;
    UserState$MutedAuthor mutedAuthor;

    MuteActivity$MuteListAdapter$Author(MuteActivity$MuteListAdapter adapter, UserState$MutedAuthor mutedAuthor) {
        super();
        this.adapter = adapter;
        muted = true;
        this.mutedAuthor = mutedAuthor;
    }

    /**
     * Falls back from display name to username to the empty string, so the comparator and the row
     * text never get null.
     */
    final String getDisplayName() {
        String s = mutedAuthor.authorDisplayName;
        String s1 = s;
        if (s == null) {
            s = mutedAuthor.authorUsername;
            s1 = s;
            if (s == null) {
                s1 = "";
            }
        }
        return s1;
    }
}
