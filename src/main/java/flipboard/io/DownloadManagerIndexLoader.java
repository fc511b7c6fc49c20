/*
 * Background thread that opens the download index and checks, through a marker file, that the
 * cache directory is intact; it then loads every indexed file into the manager's map and running
 * totals. If the marker row or its file is missing, or reading fails, it empties the index, moves
 * the old directory aside under a .tmp name, and starts a fresh directory with a new marker. On
 * either path it then starts the cleanup thread, registers a memory observer, and sets the paused
 * flag from the network state.
 */
package flipboard.io;

import android.database.Cursor;

import flipboard.app.FlipboardApplication;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

class DownloadManagerIndexLoader extends Thread {

	final DownloadManager manager;

	DownloadManagerIndexLoader(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		this.manager.database = (new DownloadManagerDatabaseHelper(this, this.manager.context, "downloads-v1.db")).getWritableDatabase();
		boolean resetCache = false;
		// Rows come in touched order, oldest first; the marker is inserted with touched 0, so it
		// sorts first unless another row has touched 0 or less.
		Cursor cursor = this.manager.database.rawQuery("SELECT url,downloaded,expires,contentLength,contentType,charset,location,width,height FROM download ORDER BY touched", (String[])null);

		try {
			// the first row is the marker entry whose file proves the cache directory is intact
			if(cursor.moveToNext()) {
				try {
					// Column 6 is location; the marker's file name is the SHA-1 hex of its random
					// url, as created below.
					File markerFile = new File(this.manager.downloadsDir, cursor.getString(6));
					Log log = DownloadManager.log;
					Object[] logArgs = new Object[]{markerFile, Boolean.valueOf(markerFile.exists()), Boolean.valueOf(markerFile.canRead())};
					if(markerFile.exists()) {
						// totalBytes, fileCount and the map are all filled while holding the map's
						// lock, so any thread that locks the same map sees them together.
						synchronized(this.manager.files) {
							while(cursor.moveToNext()) {
								String url = cursor.getString(0);
								// Columns 1, 2 and 5 (downloaded, expires, charset) are stepped
								// over and not stored in FileData.
								cursor.getLong(1);
								cursor.getLong(2);
								long contentLength = cursor.getLong(3);
								String contentType = cursor.getString(4);
								cursor.getString(5);
								String location = cursor.getString(6);
								int width = cursor.getInt(7);
								int height = cursor.getInt(8);
								// Whether each file still exists is not checked here; every
								// remaining row is indexed by its url.
								File file = new File(this.manager.downloadsDir, location);
								this.manager.totalBytes += contentLength;
								++this.manager.fileCount;
								this.manager.files.put(url, new DownloadManager$FileData(this.manager, url, contentLength, contentType, width, height, file));
							}
						}
					} else {
						Log missingLog = DownloadManager.log;
						Object[] missingArgs = new Object[]{markerFile};
						resetCache = true;
					}
				} catch (Exception e) {
					Log log = DownloadManager.log;
					Object[] logArgs = new Object[]{e};
					// Any failure while reading rows falls back to rebuilding the cache.
					resetCache = true;
				}
			} else {
				Log log = DownloadManager.log;
				// An empty table has no marker row, so the cache is rebuilt.
				resetCache = true;
			}
		} finally {
			cursor.close();
		}

		if(resetCache) {
			Log.mainLog.warn("new cache directory: %s", this.manager.downloadsDir);
			// The empty where clause deletes every row, including the old marker.
			int deleted = this.manager.database.delete("download", "", new String[0]);
			Log log = DownloadManager.log;
			Object[] logArgs = new Object[]{Integer.valueOf(deleted)};
			// The .tmp suffix matches what DownloadManagerTempFileCleaner deletes from the
			// directories it is given.
			this.manager.downloadsDir.renameTo(new File(this.manager.cacheDir, System.currentTimeMillis() + ".tmp"));
			this.manager.downloadsDir.mkdir();
			// The marker takes a random UUID string as its url, and its file name is derived from
			// that with sha1Hex.
			String markerUrl = UUID.randomUUID().toString();
			String markerLocation = JavaUtil.sha1Hex(markerUrl);
			// An INSERT issued through rawQuery only runs once the cursor is stepped, which is why
			// moveToFirst comes before close; touched 0 keeps the marker first in the ordered
			// query above.
			Cursor insertCursor = this.manager.database.rawQuery("INSERT INTO download (url,touched,location) VALUES (?,?,?)", new String[]{markerUrl, "0", markerLocation});

			try {
				insertCursor.moveToFirst();
			} finally {
				insertCursor.close();
			}

			try {
				(new File(this.manager.downloadsDir, markerLocation)).createNewFile();
				Log createdLog = DownloadManager.log;
				Object[] createdArgs = new Object[]{this.manager.downloadsDir, markerLocation};
			} catch (IOException e) {
				Log.mainLog.error("could not create: %s", new File(this.manager.downloadsDir, markerLocation));
			}
		}

		// The cleanup thread starts only after the index has been either loaded or rebuilt.
		this.manager.createCleanupThread().start();
		Log log = DownloadManager.log;
		Object[] logArgs = new Object[]{Integer.valueOf(this.manager.fileCount), Long.valueOf(this.manager.totalBytes), Long.valueOf(this.manager.cacheLimit)};
		// From here on, memory levels above 75 trigger purgeIfOverLimit.
		FlipboardApplication.instance.addMemoryObserver(new DownloadManagerMemoryObserver(this));
		// Downloads start paused whenever the network is not usable at this point.
		this.manager.paused = !NetworkManager.sharedInstance.isUsable();
	}
}
