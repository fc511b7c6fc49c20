/*
 * Base for table helpers over an SQLiteDatabase, with methods that insert, update and delete rows
 * in the table named by tableName. Reads go through one current cursor, which executeQuery opens
 * and closeCursor releases. The column getters read that cursor's current row by column name, so
 * callers must position the cursor first and close it before running the next query.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.Format;
import flipboard.util.Log;

import java.util.HashMap;

public abstract class DatabaseHandler {
    protected String tableName;
    protected SQLiteDatabase database;
    /**
     * Maps column names to indexes. getColumnIndex fills it lazily and nothing clears it, not even
     * closeCursor, so an index found on one cursor is reused on later ones.
     */
    private HashMap<String, Integer> columnIndexCache;
    /**
     * Public so callers can move it between rows; setCursor reacts when one is already open.
     */
    public Cursor cursor;

    public abstract void setUp();

    protected final int insert(ContentValues values) {
        long result = database.insert(tableName, null, values);
        // SQLite's insert reports failure as -1, which is logged and then returned as -1.
        if (result < 0) {
            Log.mainLog.error("FAILED TO INSERT ROW: table=%s, values=%s", tableName, values);
        }
        // Ids above the int range throw instead of wrapping; 2147483648, for example, would
        // otherwise become a negative int.
        if (result > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(Format.format("row id too larger for int: %d", result));
        }
        return (int) result;
    }

    public final void executeQuery(String sql, String... selectionArgs) {
        setCursor(database.rawQuery(sql, selectionArgs));
    }

    protected final boolean tableExists(String tableName) {
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        boolean tableExists = cursor.getCount() > 0;
        cursor.close();
        return tableExists;
    }

    private int getColumnIndex(String columnName) {
        int columnIndex;

        if (columnIndexCache == null) {
            // A load factor of 2 lets the table hold twice its capacity before it grows.
            columnIndexCache = new HashMap<>(10, 2);
        }

        Integer columnIndexObject = columnIndexCache.get(columnName);
        if (columnIndexObject == null) {
            // Throws IllegalArgumentException when the current cursor has no such column.
            columnIndex = cursor.getColumnIndexOrThrow(columnName);
            columnIndexCache.put(columnName, columnIndex);
        } else {
            columnIndex = columnIndexObject.intValue();
        }

        return columnIndex;
    }

    public final String getString(String columnName) {
        String ret = null;
        // A SQL NULL returns null and is counted as an unwanted metric instead of being read.
        if (!cursor.isNull(getColumnIndex(columnName))) {
            ret = cursor.getString(getColumnIndex(columnName));
        } else {
            FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "database_get_string_returned_null_value", 1);
        }
        return ret;
    }

    public final int getInt(String columnName) {
        int ret = 0;
        // NULL yields 0, which callers cannot tell apart from a stored 0.
        if (!cursor.isNull(getColumnIndex(columnName))) {
            ret = cursor.getInt(getColumnIndex(columnName));
        } else {
            FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "database_get_int_returned_null_value", 1);
        }
        return ret;
    }

    public final byte[] getBlob(String columnName) {
        byte[] ret = null;
        if (!cursor.isNull(getColumnIndex(columnName))) {
            ret = cursor.getBlob(getColumnIndex(columnName));
        } else {
            FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "database_get_blob_returned_null_value", 1);
        }
        return ret;
    }

    protected final boolean update(ContentValues values, String whereClause, String[] whereArgs) {
        // True only when exactly one row changed; zero or several rows both give false.
        return database.update(tableName, values, whereClause, whereArgs) == 1;
    }

    protected final boolean delete(String whereClause, String[] whereArgs) {
        int result = database.delete(tableName, whereClause, whereArgs);
        // Exactly one row must go. Zero or several are logged and give false, though any matching
        // rows have already been deleted.
        if (result != 1) {
            Log.mainLog.error("FAILED TO DELETE ROW: table=%s, where=%s", tableName, whereClause);
            return false;
        }
        return true;
    }

    protected final int deleteRows(String whereClause, String[] whereArgs) {
        // No check here: returns however many rows matched.
        return database.delete(tableName, whereClause, whereArgs);
    }

    final void closeCursor() {
        if (this.cursor != null) {
            this.cursor.close();
            // Clearing the field lets the next executeQuery set a cursor without the overwrite
            // check firing.
            setCursor(null);
        }
    }

    private void setCursor(Cursor cursor) {
        // Replacing an open cursor with another throws when tracked tasks are on; otherwise it is
        // only logged and the field is replaced anyway.
        if (this.cursor != null && cursor != null) {
            if (FlipboardManager.instance.useTrackedTasks) {
                throw new RuntimeException("DatabaseHandler with existing cursor will have cursor overwritten");
            } else {
                Log.mainLog.error("DatabaseHandler with existing cursor will have cursor overwritten");
            }
        }
        this.cursor = cursor;
    }
}
