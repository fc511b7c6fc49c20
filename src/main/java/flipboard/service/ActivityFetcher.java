/*
 * Keeps commentary data per item id in an SQLite table and an in-memory map, and answers comment
 * requests from that map. The constructor opens the database, deletes rows that expired more than
 * two days ago, and loads the remaining rows into lruCache in expiry order. fetchComments then
 * reports every requested id to the observer in one result, whether cached or not.
 */
package flipboard.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;

import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityFetcher {
	static final Log log = Log.getLogger("activity");
	final SQLiteDatabase database;
	final ConcurrentHashMap<String, String> memoryCache = new ConcurrentHashMap<>();
	final Map<String, String> lruCache = new ActivityFetcher$BoundedLruMap(this);

	public ActivityFetcher(Context context) {
		database = new ActivityFetcher$DatabaseHelper(this, context, "activity-v1.db").getWritableDatabase();
		// 172800000 ms is two days, and expires is compared in seconds, so rows whose expiry lies
		// more than two days in the past are removed.
		int removed = database.delete("activity", "expires < ?", new String[]{
				String.valueOf((System.currentTimeMillis() - 172800000L) / 1000L)});
		if (removed > 0) {
			(new Object[1])[0] = removed;
		}

		Cursor cursor = database.rawQuery("SELECT id, data FROM activity ORDER BY expires", null);
		try {
			while (cursor.moveToNext()) {
				lruCache.put(String.valueOf(cursor.getString(0)), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}

		(new Object[1])[0] = lruCache.size();
	}

	/**
	 * A null or empty list returns without calling the observer. A cached id yields its parsed
	 * item with ttl 60; a miss yields an item from make() with the id and ttl 10. The result
	 * therefore keeps the input's order and size.
	 */
	final void fetchComments(List<String> itemids, Flap$CommentaryObserver observer) {
		if(itemids != null && itemids.size() != 0) {
			ArrayList<CommentaryResult.Item> result = new ArrayList<>();
			int haveCount = 0;
			Iterator<String> iterator = itemids.iterator();

			while(iterator.hasNext()) {
				String itemid = iterator.next();
				// Each requested id is dropped from memoryCache before the lookup.
				memoryCache.remove(itemid);
				String data = this.lruCache.get(itemid);
				CommentaryResult.Item item;
				if(data != null) {
					item = JsonSerializationWrapper.parseValue(data, CommentaryResult.Item.class);
					item.ttl = 60L;
					result.add(item);
					++haveCount;
				} else {
					item = CommentaryResult.Item.make();
					item.id = itemid;
					item.ttl = 10L;
					result.add(item);
				}
			}

			if(haveCount > 0) {
				Object[] args = {haveCount, itemids.size()};
			}

			CommentaryResult commentaryResult = new CommentaryResult();
			commentaryResult.items = result;
			observer.notifySuccess(commentaryResult);
		}
	}
}
