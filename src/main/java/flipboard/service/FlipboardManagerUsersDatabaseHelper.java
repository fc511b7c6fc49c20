/*
 * Creates the SQLite schema for per-user data, where every table carries a uid text column that
 * ties each row to its user.
 */
package flipboard.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The users' database: their state, sections, accounts and magazines.
class FlipboardManagerUsersDatabaseHelper extends SQLiteOpenHelper {
    final FlipboardManager manager;

    FlipboardManagerUsersDatabaseHelper(FlipboardManager manager, Context context, String name) {
        // Schema version 1 with the default cursor factory. SQLiteOpenHelper calls onCreate only
        // for a new database file, and onUpgrade is empty, so raising this number alone changes no
        // existing table.
        super(context, name, null, 1);
        this.manager = manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One userstate row per uid, since uid is the primary key. UserLastRefreshTimeWriter
        // stores lastRefresh divided by 1000.
        db.execSQL("CREATE TABLE userstate (uid TEXT PRIMARY KEY, state BLOB, syncNeeded INTEGER, lastRefresh INTEGER)");
        // The autoincrement id becomes Section.databaseId. UserSectionRowUpdater sets the items
        // through private columns to NULL.
        db.execSQL("CREATE TABLE sections (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, pos INTEGER, descriptor BLOB, tocItem BLOB, metaData BLOB,"
                + " items BLOB, sectionId TEXT, title TEXT, service TEXT, image TEXT, remoteId TEXT, unreadRemoteId TEXT, private INTEGER)");
        db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, descriptor BLOB, metaData BLOB,"
                + " service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile TEXT)");
        db.execSQL("CREATE TABLE magazines (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, contributor INTEGER, descriptor BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
