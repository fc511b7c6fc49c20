package flipboard.service;

import java.util.List;

class ActivityFetcher$3$1 implements Runnable {
	final ActivityFetcherClosure3 parent;

	ActivityFetcher$3$1(ActivityFetcherClosure3 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		for (String id : (List<String>) this.parent.pendingIds) {
			this.parent.fetcher.memoryCache.remove(id);
		}
	}
}
