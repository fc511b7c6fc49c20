/*
 * Saves the user's state as JSON bytes and its pending sync time, in seconds, into the user's
 * userstate row.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonSerializationWrapper;

class UserStateWriter extends DatabaseHandler {

    final User user;

    UserStateWriter(User user) {
        this.user = user;
    }

    @Override
    public final void setUp() {
        ContentValues values = new ContentValues();
        values.put("state", JsonSerializationWrapper.toBytes(this.user.userState));
        // lastSyncTime is in milliseconds and the division truncates; for example, 1500999 ms is
        // stored as 1500.
        values.put("syncNeeded", Long.valueOf(this.user.lastSyncTime / 1000L));
        // no row was updated, so a new one is inserted for this user
        if (!update(values, "uid = ?", new String[]{this.user.uid})) {
            values.put("uid", this.user.uid);
            insert(values);
        }
    }
}
