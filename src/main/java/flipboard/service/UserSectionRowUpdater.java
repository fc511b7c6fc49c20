package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonSerializationWrapper;

/**
 * Rewrites the section's row, found by databaseId, with its current descriptor, top item, position
 * and meta, and sets the older per-field columns to NULL.
 */
class UserSectionRowUpdater extends DatabaseHandler {

    final User user;
    final Section section;
    final long startTime;

    UserSectionRowUpdater(User user, Section section, long startTime) {
        this.user = user;
        this.section = section;
        this.startTime = startTime;
    }

    @Override
    public final void setUp() {
        ContentValues values = new ContentValues();
        values.put("descriptor", JsonSerializationWrapper.toBytes(this.section.tocSection));
        // A null topItem is stored as NULL instead of serialized bytes.
        values.put("tocItem", this.section.topItem == null ? null : JsonSerializationWrapper.toBytes(this.section.topItem));
        values.put("pos", Integer.valueOf(this.section.position));
        values.put("metaData", JsonSerializationWrapper.toBytes(this.section.meta));
        // The modified flag is cleared as soon as meta has been turned into bytes, ahead of the
        // update call.
        this.section.meta.modified = false;
        // legacy columns are cleared
        values.put("items", (byte[]) null);
        values.put("sectionId", (byte[]) null);
        values.put("title", (byte[]) null);
        values.put("service", (byte[]) null);
        values.put("image", (byte[]) null);
        values.put("remoteId", (byte[]) null);
        values.put("unreadRemoteId", (byte[]) null);
        values.put("private", (byte[]) null);
        values.put("unreadRemoteId", (byte[]) null);
        update(values, "id = ?", new String[]{String.valueOf(this.section.databaseId)});
    }
}
