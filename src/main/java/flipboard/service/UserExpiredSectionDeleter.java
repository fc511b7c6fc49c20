/*
 * Deletes the database row whose id column equals the given section's databaseId when setUp runs
 * against the handler's table.
 */
package flipboard.service;

class UserExpiredSectionDeleter extends DatabaseHandler {

    final UserSectionsLoader parent;
    final Section section;

    UserExpiredSectionDeleter(UserSectionsLoader parent, Section section) {
        this.parent = parent;
        this.section = section;
    }

    @Override
    public final void setUp() {
        delete("id = ?", new String[]{String.valueOf(this.section.databaseId)});
    }
}
