/*
 * Writes the user's lastRefreshTime into the lastRefresh column of the row that matches the user's
 * uid.
 */
package flipboard.service;

import android.content.ContentValues;

class UserLastRefreshTimeWriter extends DatabaseHandler {

    final User user;

    UserLastRefreshTimeWriter(User user) {
        this.user = user;
    }

    @Override
    public final void setUp() {
        ContentValues syncValues = new ContentValues();
        // Long division by 1000, so 1500999 is stored as 1500.
        syncValues.put("lastRefresh", Long.valueOf(this.user.lastRefreshTime / 1000L));
        update(syncValues, "uid = ?", new String[]{this.user.uid});
    }
}
