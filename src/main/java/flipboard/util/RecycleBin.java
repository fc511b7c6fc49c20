/*
 * Pools reusable objects in up to three-element lists per key. At most ten keys are kept in an
 * LruCache, which drops the least recently used key's whole list when an eleventh arrives. Both
 * methods lock on the cache. takeFromBin hands objects out in the order they were added.
 */
package flipboard.util;

import android.util.LruCache;

import java.util.LinkedList;

public class RecycleBin<T> {

    private final LruCache<T, LinkedList<Object>> bins = new LruCache<T, LinkedList<Object>>(10);
    private int maxPerBin = 3;

    /**
     * Returns false without adding when the bin already holds three objects or an equal object. An
     * empty list is still created and cached for a new key. A null key fails, since LruCache
     * rejects null keys.
     */
    public final boolean addToBin(T key, Object value) {
        synchronized (bins) {
            boolean result = false;
            LinkedList<Object> list = bins.get(key);
            if (list == null) {
                list = new LinkedList<Object>();
                bins.put(key, list);
            }

            if (list.size() < maxPerBin && !list.contains(value)) {
                result = list.add(value);
            }

            if (result) {
                String.format("[add] Added item: %s to recycle bin, new count: %d", value, list.size());
            }

            if (value instanceof Recyclable) {
                String.format("[add] object: %s is a Recyclable, calling onAddToBin callback", value);
            }

            return result;
        }
    }

    public final <C> C takeFromBin(T key, Class<C> expectedResultKlass) {
        C result = null;

        if (key != null) {
            synchronized (bins) {
                LinkedList<Object> list = bins.get(key);
                if (list != null && !list.isEmpty()) {
                    // The object leaves the bin before the cast. A cast failure returns null, and
                    // the object is discarded rather than put back.
                    Object o = list.removeFirst();
                    String.format("[remove] Removed item: %s from recycle bin, new count: %d", o, list.size());

                    try {
                        result = expectedResultKlass.cast(o);
                    } catch (ClassCastException e) {
                        String.format("[remove] Invalid cast of object: %s to class: %s", o, expectedResultKlass);
                    }
                }
            }
        }

        return result;
    }

    public interface Recyclable {

    }
}
