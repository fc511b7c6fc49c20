/*
 * Access-ordered string map that drops its least recently used entry once it grows past 1000
 * entries.
 */
package flipboard.service;

import java.util.LinkedHashMap;
import java.util.Map;

class ActivityFetcher$BoundedLruMap extends LinkedHashMap<String, String> {
	final ActivityFetcher fetcher;

	ActivityFetcher$BoundedLruMap(ActivityFetcher fetcher) {
		// true selects access order, so get moves an entry to the end and the eldest entry is the
		// least recently used; 100 is only the initial capacity.
		super(100, 1.0F, true);
		this.fetcher = fetcher;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
		int maxSize = 1000;
		return size() > maxSize;
	}
}
