/*
 * Keeps the ten most recently used entries of another Persister in an LruCache. store and remove
 * change the cache at once and pass the change to the backing persister in an AsyncTask; load
 * answers from the cache or falls back to a synchronous backing load and caches what it finds.
 */
package flipboard.persist;

import android.os.AsyncTask;
import android.util.LruCache;

import java.lang.reflect.Type;

public class MemoryBackedPersister implements Persister {
    final Persister backing;
    private final LruCache<String, Object> cache;

    public MemoryBackedPersister(Persister backing) {
        this.backing = backing;
        // With the default entry size of one, the capacity 10 counts objects, not bytes.
        this.cache = new LruCache<String, Object>(10);
    }

    @Override
    public final void store(final String key, final Object value) {
        cache.put(key, value);
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                backing.store(key, value);
                return null;
            }
        }.execute();
    }

    @Override
    public final <T> T load(String key, Type klass) {
        Object p = cache.get(key);
        if (p == null) {
            p = backing.load(key, klass);
        }
        // LruCache.put throws on null values, so a miss in both places is not cached and reaches
        // the backing persister again on the next load.
        if (p != null) {
            cache.put(key, p);
        }
        // The cast is unchecked; a value of another type fails with ClassCastException where the
        // caller uses it.
        return (T) p;
    }

    @Override
    public final void remove(final String key) {
        cache.remove(key);
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                backing.remove(key);
                return null;
            }
        }.execute();
    }
}
