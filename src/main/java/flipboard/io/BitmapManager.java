/*
 * Keeps a reference-counted cache of bitmap handles, keyed by resource id or by download URL, and
 * tracks the pixels of loaded handles against a budget derived from the heap size. Loaded handles
 * sit in a doubly linked list from newest to oldest; over budget, unreferenced handles are evicted
 * oldest first and, failing that, the oldest handles are evicted whatever their count. Bookkeeping
 * happens under this manager's lock, while purging evicted handles happens after the lock is left.
 * The constructor publishes itself as the static instance and registers a memory observer.
 */
package flipboard.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import flipboard.app.FlipboardApplication;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapManager {
    public static final Log log = Log.getLogger("bitmaps");
    /**
     * Shared 1x1 bitmap returned for unusable image data or crops.
     */
    static final Bitmap blankBitmap = Bitmap.createBitmap(new int[] { 0xffffffff }, 0, 1, 1, 1, Bitmap.Config.RGB_565);
    public static BitmapManager instance;

    /**
     * Handles by key, Integer resource ids and download URL strings; wrapped bitmaps are never
     * stored here.
     */
    final Map<Object, BitmapManager$Handle> handles;
    /**
     * Sum of width times height over handles currently counted as loaded.
     */
    int pixelCount;
    final int maxPixels;
    public Handler handler;
    /**
     * Head and tail of the load list: next points toward older handles and prev toward newer, so
     * eviction starts at oldestHandle and walks prev.
     */
    private BitmapManager$Handle newestHandle, oldestHandle;
    final Context context;
    final int thumbnailPixels;

    // accounts for the pixels of a handle and trims the cache when over budget
    static void addPixels(BitmapManager manager, BitmapManager$Handle handle) {
        int handlePixels = handle.width * handle.height;
        synchronized (manager) {
            manager.pixelCount = handlePixels + manager.pixelCount;
        }
        // Over budget, unreferenced handles go first, down to 75 percent of the budget, and only
        // if that is not enough are referenced ones trimmed: a 1,000,000 pixel budget trims to
        // 750,000.
        if (manager.pixelCount > manager.maxPixels) {
            manager.evictUnused(manager.maxPixels * 75 / 100, false);
            if (manager.pixelCount > manager.maxPixels) {
                manager.trimToBudget(manager.maxPixels * 75 / 100, false);
            }
        }
        if (manager.pixelCount > manager.maxPixels) {
            Log.mainLog.warn("exceeding bitmap budget: %,d pixels of %,d (%d%%)", manager.pixelCount, manager.maxPixels, manager.pixelCount * 100 / manager.maxPixels);
        }
    }

    public BitmapManager(Context context) {
        instance = this;

        Runtime runtime = Runtime.getRuntime();

        this.context = context;
        handles = new HashMap<Object, BitmapManager$Handle>();

        // One tenth of the maximum heap, capped at 40,000,000, divided by four: a heap of
        // 268,435,456 bytes gives 26,843,545, hence 6,710,886 pixels, and thumbnails get a quarter
        // of that, 1,677,721.
        maxPixels = (int) Math.min(runtime.maxMemory() / 10, 40000000) / 4;
        thumbnailPixels = maxPixels / 4;

        FlipboardApplication.instance.addMemoryObserver(new BitmapManager$MemoryTrimmer(this));
    }

    public final synchronized void startHandlerThread() {
        new BitmapManager$LooperThread(this, "bitmap-mgr").start();
        try {
            // wait releases this manager's lock, so the loop moves on only once handler is
            // non-null after a notify on this manager; an interrupt ends the wait with a log
            // entry.
            while (handler == null) {
                wait();
            }
        } catch (InterruptedException x) {
            Log.mainLog.warn(x);
        }
    }

    public final Bitmap allocateBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError x) {
            emergencyPurge(width * height);
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError xx) {
                logOutOfMemory(width * height);
                throw xx; // game over
            }
        }
        return bitmap;
    }

    public final synchronized BitmapManager$Handle getResourceHandle(int id) {
        Integer key = Integer.valueOf(id);
        BitmapManager$Handle handle = handles.get(key);
        if (handle == null) {
            handle = new BitmapManager$ResourceHandle(this, id);
            handles.put(key, handle);
        }
        // Every call adds a reference, including the one that creates the handle.
        ++handle.refCount;
        return handle;
    }

    public final synchronized BitmapManager$Handle getDownloadHandle(Download download, boolean hires) {
        String key = download.url;
        if (hires) {
            // The prefix keeps a high-resolution handle apart from a thumbnail handle for the same
            // URL.
            key = "hires:" + key;
        }
        BitmapManager$Handle handle = handles.get(key);
        if (handle == null) {
            handle = new BitmapManager$DownloadHandle(this, key, download, hires);
            handles.put(key, handle);
        } else {
            // The existing handle keeps its own download, so the caller's duplicate is released
            // here.
            download.release();
        }
        ++handle.refCount;
        return handle;
    }

    public final synchronized BitmapManager$Handle retainHandle(BitmapManager$Handle handle) {
        if (handle != null) {
            ++handle.refCount;
        }
        return handle;
    }

    public final synchronized BitmapManager$Handle wrapBitmap(Bitmap bitmap) {
        // The wrapper is neither stored in the handles map nor given a reference here.
        return new BitmapManager$BitmapHandle(this, bitmap);
    }

    /**
     * Inserts at the newest end; with an empty list the handle becomes both head and tail.
     */
    final synchronized void linkNewest(BitmapManager$Handle handle) {
        if (newestHandle == null) {
            newestHandle = oldestHandle = handle;
        } else {
            newestHandle.prev = handle;
            handle.next = newestHandle;
            newestHandle = handle;
        }
    }

    /**
     * Handles head, tail, middle and sole entries, then clears the handle's links; the handle must
     * be in the list, since one with both links null is treated as the sole entry.
     */
    final synchronized void unlink(BitmapManager$Handle handle) {
        if (handle.prev == null) {
            newestHandle = handle.next;
        } else {
            handle.prev.next = handle.next;
        }

        if (handle.next == null) {
            oldestHandle = handle.prev;
        } else {
            handle.next.prev = handle.prev;
        }

        handle.prev = null;
        handle.next = null;
    }

    public final void releaseHandle(BitmapManager$Handle handle) {
        // Only the last reference on a loaded handle gives back pixels here; the reference count
        // itself is not changed by this method.
        if (handle.refCount == 1 && handle.bitmap != null) {
            boolean purge = false;
            // detach from the linked list and give back its pixels
            synchronized (BitmapManager.this) {
                unlink(handle);
                pixelCount -= (handle.width * handle.height);
                purge = true;
            }

            // purge outside of synchronized block
            if (purge) {
                // Purging after the lock is left keeps this manager from being held during it.
                handle.purge();
            }
        }
    }

    static void logOutOfMemory(int neededPixels) {
        Runtime runtime = Runtime.getRuntime();
        runtime.gc();
        // Available heap is the maximum less what is in use, total minus free, measured after a
        // collection.
        long freeInternal = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        Log.mainLog.error("totally out of memory, needed %,d pixels, max=%,d, total=%,d, free=%,d available=%,d", neededPixels, runtime.maxMemory(), runtime.totalMemory(), runtime.freeMemory(), freeInternal);
    }

    public final void emergencyPurge(int neededPixels) {
        Runtime runtime = Runtime.getRuntime();
        Log.mainLog.warn("emergency bitmap purge, pixels.needed=%,d, heap.total=%,d, heap.free=%,d, heap.max=%,d, pixels.total=%,d, pixels.max=%,d", neededPixels, runtime.totalMemory(), runtime.freeMemory(), runtime.maxMemory(), pixelCount, maxPixels);

        // Drops every unreferenced loaded handle, then trims the oldest remaining ones to half the
        // budget, before forcing a collection and finalization and timing them for the log.
        evictUnused(0, true);
        trimToBudget(maxPixels / 2, true);
        long then = System.currentTimeMillis();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
        long tm = System.currentTimeMillis() - then;
        Log.mainLog.warn("emergency gc, tm=%,dms, heap.total=%,d, heap.free=%,d, heap.max=%,d, pixels.total=%,d, pixels.max=%,d", tm, runtime.totalMemory(), runtime.freeMemory(), runtime.maxMemory(), pixelCount, maxPixels);
    }

    public final void trimToBudget(int budget, boolean all) {
        // evict the least recently used handles until under budget; purging happens outside the synchronized block
        List<BitmapManager$Handle> evict = new ArrayList<BitmapManager$Handle>();
        synchronized (BitmapManager.this) {
            // Eviction here ignores reference counts, so handles still in use lose their pixels;
            // only those with no references also leave the map and are finished.
            while (pixelCount > budget && oldestHandle != null) {
                BitmapManager$Handle handle = oldestHandle;
                evict.add(handle);
                int handlePixels = (handle.width * handle.height);
                pixelCount -= handlePixels;
                unlink(handle);

                // unreferenced handles also leave the handles mapping
                if (handle.refCount == 0) {
                    handles.remove(handle.getKey());
                    handle.finishRelease();
                }
            }
        }

        for (BitmapManager$Handle handle: evict) {
            handle.purge();
        }
    }

    public final void evictUnused(int budget, boolean all) {
        List<BitmapManager$Handle> evict = new ArrayList<BitmapManager$Handle>();
        synchronized (BitmapManager.this) {
            // The list is walked from oldest toward newest twice, skipping referenced handles and
            // stopping once the count is at or below budget; prev is saved before unlink clears
            // it.
            for (int pass = 0; pass < 2; ++pass) {
                BitmapManager$Handle handle = oldestHandle;
                while (handle != null && pixelCount > budget) {
                    if (handle.refCount == 0) {
                        BitmapManager$Handle prev = handle.prev;
                        evict.add(handle);
                        int handlePixels = (handle.width * handle.height);
                        pixelCount -= handlePixels;
                        unlink(handle);

                        // remove from handles mapping
                        handles.remove(handle.getKey());
                        handle.finishRelease();
                        handle = prev;
                    } else {
                        handle = handle.prev;
                    }
                }
            }
        }

        // these handles have no referents
        for (BitmapManager$Handle handle: evict) {
            handle.purge();
        }
    }

    //--------------------------------------------------------------------------------
    //  Commands
    //--------------------------------------------------------------------------------

    public final synchronized void measureHeapUsage() {
        Runtime runtime = Runtime.getRuntime();
        logMemory("heap before         ");
        runtime.gc();
        logMemory("heap gc             ");
        runtime.runFinalization();
        logMemory("heap finalization   ");
        runtime.gc();
        logMemory("heap after          ");
    }

    private synchronized void logMemory(String prefix) {
    }

    //--------------------------------------------------------------------------------
    //  Commands
    //--------------------------------------------------------------------------------

    public final synchronized void dumpHandles() {
        // With a budget of zero, every unreferenced loaded handle is evicted.
        evictUnused(0, true);
    }
}
