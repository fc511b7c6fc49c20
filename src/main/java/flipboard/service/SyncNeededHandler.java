package flipboard.service;

import android.content.ContentValues;

class SyncNeededHandler extends DatabaseHandler {
    final User owner;

    SyncNeededHandler(User user) {
        super();
        this.owner = user;
    }

    @Override
    public final void setUp() {
        ContentValues v = new ContentValues();
        v.put("syncNeeded", Long.valueOf(owner.lastSyncTime / 1000L));
        update(v, "uid = ?", new String[]{owner.uid});
    }
}
