package flipboard.service;

import java.util.LinkedHashMap;
import java.util.Map;

class ActivityFetcher$1 extends LinkedHashMap<String, String> {
	final ActivityFetcher fetcher;

	ActivityFetcher$1(ActivityFetcher fetcher) {
		super(100, 1.0F, true);
		this.fetcher = fetcher;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
		int maxSize = 1000;
		return size() > maxSize;
	}
}
