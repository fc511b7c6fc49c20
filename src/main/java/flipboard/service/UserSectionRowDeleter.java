/*
 * Deletes the one sections row whose id equals the section's databaseId.
 */
package flipboard.service;

class UserSectionRowDeleter extends DatabaseHandler {

    final User user;
    final Section section;

    UserSectionRowDeleter(User user, Section section) {
        this.user = user;
        this.section = section;
    }

    @Override
    public final void setUp() {
        delete("id = ?", new String[]{String.valueOf(this.section.databaseId)});
    }
}
