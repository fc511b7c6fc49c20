/*
 * Runnable that removes every id in the caching observer's pendingIds list from the fetcher's
 * memoryCache; the observer posts it one second after a fetch finishes.
 */
package flipboard.service;

import java.util.List;

class ActivityFetcher$CachingObserver$EvictFromMemoryCache implements Runnable {
	final ActivityFetcherCachingObserver parent;

	ActivityFetcher$CachingObserver$EvictFromMemoryCache(ActivityFetcherCachingObserver parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		for (String id : (List<String>) this.parent.pendingIds) {
			this.parent.fetcher.memoryCache.remove(id);
		}
	}
}
