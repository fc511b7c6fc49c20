/*
 * Sets the items column to null in every row of the handler's table, and logs a warning when no
 * row changes.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.util.Log;

class UserItemStorageCleaner extends DatabaseHandler {

    final User user;

    UserItemStorageCleaner(User user) {
        this.user = user;
    }

    @Override
    public final void setUp() {
        ContentValues values = new ContentValues();
        values.put("items", (byte[]) null);
        // A null where clause makes the update apply to all rows.
        if (this.database.update(this.tableName, values, null, null) <= 0) {
            Log.mainLog.warn("Unable to clear old item storage", new Object[0]);
        }
    }
}
