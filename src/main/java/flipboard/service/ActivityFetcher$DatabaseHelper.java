/*
 * Opens the activity cache database at schema version 1 and creates its activity table, which
 * holds one row per id with an expiry in seconds and the item's JSON.
 */
package flipboard.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import flipboard.util.Log;

class ActivityFetcher$DatabaseHelper extends SQLiteOpenHelper {
	final ActivityFetcher fetcher;

	ActivityFetcher$DatabaseHelper(ActivityFetcher fetcher, Context context, String dbName) {
		super(context, dbName, null, 1);
		this.fetcher = fetcher;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, which lets INSERT OR REPLACE overwrite an older copy of the same
		// item.
		db.execSQL("CREATE TABLE activity(id TEXT, expires INTEGER, data TEXT, PRIMARY KEY(id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There are no upgrade steps, so a version change leaves the table as it is.
		Log mainLog = Log.mainLog;
		Object[] args = {oldVersion, newVersion};
	}
}
