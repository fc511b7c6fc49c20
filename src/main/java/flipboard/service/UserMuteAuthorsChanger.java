/*
 * State change that mutes an author through the user state's muteAuthors, passing the
 * deletedSections list, and returns whether that changed anything.
 */
package flipboard.service;

import flipboard.util.Log;

import java.util.List;

class UserMuteAuthorsChanger implements User$StateChanger {

    final User user;
    final List deletedSections;
    final String author;

    UserMuteAuthorsChanger(User user, List deletedSections, String author) {
        this.user = user;
        this.deletedSections = deletedSections;
        this.author = author;
    }

    @Override
    public final boolean apply() {
        // With no user state yet, a warning is logged and false reports that nothing changed.
        if (this.user.userState != null) {
            return this.user.userState.muteAuthors(this.deletedSections, this.author);
        }
        Log.mainLog.warn("Can't mute user, currentState is null", new Object[0]);
        return false;
    }
}
