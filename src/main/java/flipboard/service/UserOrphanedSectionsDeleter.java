/*
 * Deletes, one statement per section, the row of each given section from this handler's table,
 * matched by the section's databaseId.
 */
package flipboard.service;

import java.util.Iterator;
import java.util.List;

class UserOrphanedSectionsDeleter extends DatabaseHandler {

    final User user;
    final List sections;

    UserOrphanedSectionsDeleter(User user, List sections) {
        this.user = user;
        this.sections = sections;
    }

    @Override
    public final void setUp() {
        // An empty list deletes nothing.
        Iterator iterator = this.sections.iterator();
        while (iterator.hasNext()) {
            delete("id = ?", new String[]{String.valueOf(((Section) iterator.next()).databaseId)});
        }
    }
}
