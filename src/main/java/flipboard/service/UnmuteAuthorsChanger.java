package flipboard.service;

import flipboard.util.Log;

import java.util.List;

/**
 * Unmutes authors in the user's current state
 */
class UnmuteAuthorsChanger implements User$StateChanger {
    final User owner;
    final List authors;
    final String authorKey;

    UnmuteAuthorsChanger(User user, List authors, String authorKey) {
        owner = user;
        this.authors = authors;
        this.authorKey = authorKey;
    }

    @Override
    public final boolean apply() {
        boolean result = false;
        if (owner.userState != null) {
            result = owner.userState.unmuteAuthors(authors, authorKey);
        } else {
            Log.mainLog.warn("Can't unmute user, currentState is null");
        }
        return result;
    }
}
