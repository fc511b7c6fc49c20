/*
 * Commentary callback that caches each returned item's JSON in the fetcher's LRU map and in its
 * database, then passes the result on to the wrapped observer. Whether the fetch succeeds or
 * fails, it schedules removal of the pending ids from the fetcher's memory cache one second later.
 */
package flipboard.service;

import android.database.Cursor;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;


import java.util.List;

class ActivityFetcherCachingObserver implements Flap$CommentaryObserver {
	final ActivityFetcher fetcher;
	final List pendingIds;
	final Flap$CommentaryObserver observer;

	ActivityFetcherCachingObserver(ActivityFetcher fetcher, List pendingIds, Flap$CommentaryObserver observer) {
		this.fetcher = fetcher;
		this.pendingIds = pendingIds;
		this.observer = observer;
	}

	@Override
	public void notifySuccess(final CommentaryResult result) {
		this.scheduleCacheEviction();
		ActivityFetcher fetcher = this.fetcher;
		if (result != null && result.items != null) {
			long now = System.currentTimeMillis();
			for (CommentaryResult.Item item : result.items) {
				String data = JsonSerializationWrapper.toJson(item);
				fetcher.lruCache.put(item.id, data);
				// ttl is in seconds, and multiplying by 1000L keeps the sum in long; ttl 60 with
				// now 5000 ms gives 65000 ms, stored below as 65 seconds.
				long expires = item.ttl * 1000L + now;
				// INSERT OR REPLACE keeps one row per id, and this rawQuery statement runs only
				// when its cursor is stepped.
				Cursor cursor = fetcher.database.rawQuery("INSERT OR REPLACE INTO activity (id,expires,data) VALUES (?,?,?)",
						new String[]{item.id, String.valueOf(expires / 1000L), data});
				try {
					cursor.moveToFirst();
				} finally {
					cursor.close();
				}
			}
		}
		// The wrapped observer is told after caching, including when result or its items are null.
		this.observer.notifySuccess(result);
	}

	private void scheduleCacheEviction() {
		// Posted on the manager's handler with a 1000 ms delay instead of evicting the ids at
		// once.
		FlipboardManager.instance.postDelayedOnHandler(1000, new ActivityFetcher$CachingObserver$EvictFromMemoryCache(this));
	}

	@Override
	public void notifyFailure(String errorMessage) {
		this.scheduleCacheEviction();
		this.observer.notifyFailure(errorMessage);
	}
}
