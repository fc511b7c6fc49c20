/*
 * Loads the user's userstate row into the User. The JSON state blob becomes userState, and the
 * stored second counts become millisecond times. A pending sync time starts a push at once.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.UserState;

class UserStateReader extends DatabaseHandler {

    final User user;

    UserStateReader(User user) {
        this.user = user;
    }

    @Override
    public final void setUp() {
        executeQuery("SELECT * FROM userstate where uid = ?", this.user.uid);
        if (this.cursor.moveToNext()) {
            byte[] state = getBlob("state");
            if (state != null) {
                this.user.userState = JsonSerializationWrapper.readValueFromBytes(state, UserState.class);
            }
            // syncNeeded is stored in seconds, so 1500 becomes 1500000 ms; a stored 0 skips the
            // push below.
            this.user.lastSyncTime = getInt("syncNeeded") * 1000L;
            if (this.user.lastSyncTime > 0L) {
                this.user.pushUserState((User$StateChanger) null);
            }
            this.user.lastRefreshTime = 1000L * getInt("lastRefresh");
        }
    }
}
