package flipboard.service;

import android.content.ContentValues;

/**
 * Moves the user's sections to another uid by updating each row's uid, matched by databaseId. Only
 * the sections list is walked, not extraSections.
 */
class UserSectionUidUpdater extends DatabaseHandler {

    final User user;
    final String uid;

    UserSectionUidUpdater(User user, String uid) {
        this.user = user;
        this.uid = uid;
    }

    @Override
    public final void setUp() {
        ContentValues values = new ContentValues();
        values.put("uid", this.uid);
        for (Section section : this.user.sections) {
            // A failed row update logs an error and the loop goes on with the rest.
            if (!update(values, "id = ?", new String[]{String.valueOf(section.databaseId)})) {
                User.log.error("failed to update section uid: %s", this.uid);
            }
        }
    }
}
