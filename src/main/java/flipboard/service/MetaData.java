/*
 * Holds a JSON object stored in one database row and loads it lazily. The first getMetaData call
 * reads the row's metadata column by row id through the database access helper and parses the
 * blob; once metaData is set, no further query runs. A failed query, or a blob that is missing,
 * falls back to an empty object. equals loads both sides before comparing, while toString reports
 * "<not loaded>" rather than querying.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.util.Format;
import flipboard.util.Log;

public class MetaData {
    static final Log LOG = FlipboardManager.serviceLog;

    FLObject metaData;

    DatabaseRow row;

    public MetaData(DatabaseRow row) {
        this.row = row;
    }

    public final FLObject getMetaData() {
        // Only the first call queries; once metaData is set the cached object is returned
        // directly.
        if (metaData == null) {
            // Load from the database.
            FlipboardManager.instance.accessDatabase(row.getKey(), new DatabaseHandler() {
                @Override
                public void setUp() {
                    try {
                        executeQuery(Format.format("select metadata from %s where id=?", tableName), String.valueOf(row.getId()));
                        if (cursor.moveToNext()) {
                            setMetaData(getBlob("metaData"));
                        }
                    } catch (Exception e) {
                        // Exceptions are logged with the table and row id, and the handler then
                        // falls through to the empty-object default.
                        LOG.warn("Unexpected exception: %s loading %s.%d.metadata", e, tableName, row.getId());
                    }
                    if (metaData == null) {
                        metaData = new FLObject();
                    }
                }
            });
        }
        return metaData;
    }

    /**
     * Used when loading from the DB.
     *
     * @param blob the blob.
     */
    public final void setMetaData(byte[] blob) {
        if (blob != null) {
            // Replaces any cached object; a null blob yields an empty object rather than null.
            metaData = JsonSerializationWrapper.readValueFromBytes(blob, FLObject.class);
        } else {
            metaData = new FLObject();
        }
    }

    @Override
    public boolean equals(Object o) {
        if ( o instanceof MetaData )
            return getMetaData().equals( ((MetaData) o).getMetaData() );
        return false;
    }

    @Override
    public String toString() {
        return metaData == null ? "<not loaded>" : JsonSerializationWrapper.toJson(metaData);
    }
}
