/*
 * Opens the download index database at schema version 2, creates the download table on first open,
 * and adds the width and height columns when it upgrades a version 1 database.
 */
package flipboard.io;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import flipboard.util.Log;

class DownloadManagerDatabaseHelper extends SQLiteOpenHelper {

	final DownloadManagerIndexLoader indexLoader;

	DownloadManagerDatabaseHelper(DownloadManagerIndexLoader indexLoader, Context context, String name) {
		// SQLiteOpenHelper compares this version 2 with the stored version and calls onCreate or
		// onUpgrade as needed.
		super(context, name, null, 2);
		this.indexLoader = indexLoader;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// url is the primary key, so there is one row per URL; location is a file name resolved
		// under the downloads directory.
		database.execSQL("CREATE TABLE download(url TEXT, downloaded INTEGER, touched INTEGER, expires INTEGER, contentLength INTEGER, contentType TEXT, charset Text, location TEXT, width INTEGER, height INTEGER, PRIMARY KEY(url))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log log = Log.mainLog;
		Object[] logArgs = new Object[]{Integer.valueOf(oldVersion), Integer.valueOf(newVersion)};
		// Only version 1 has upgrade steps; any other old version leaves the schema unchanged.
		if(oldVersion == 1) {
			database.execSQL("ALTER TABLE download ADD COLUMN width INTEGER");
			database.execSQL("ALTER TABLE download ADD COLUMN height INTEGER");
		}

	}
}
