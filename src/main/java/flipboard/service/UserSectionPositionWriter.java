/*
 * Writes each section's in-memory position into the pos column of its database row, matched by
 * databaseId.
 */
package flipboard.service;

import android.content.ContentValues;

import java.util.List;

class UserSectionPositionWriter extends DatabaseHandler {

    final UserSectionPositionSaveTask parent;

    UserSectionPositionWriter(UserSectionPositionSaveTask parent) {
        this.parent = parent;
    }

    @Override
    public final void setUp() {
        // The parent's sections list is cast without a check, so every element must be a Section.
        for (Section section : (List<Section>) this.parent.sections) {
            ContentValues values = new ContentValues();
            values.put("pos", Integer.valueOf(section.position));
            update(values, "id = ?", new String[]{String.valueOf(section.databaseId)});
        }
    }
}
