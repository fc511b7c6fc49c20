/*
 * Keeps a disk cache of downloaded URLs and hands out one shared Download job per URL. download()
 * rewrites the URL with applyCdnPrefix and looks it up in the files index: a hit is Ready at once,
 * otherwise the job is paused or put in the sorted queue. downloadToCache streams one job into a
 * temp file, moves it into downloadsDir under the SHA-1 hex of its URL, records it in the SQLite
 * download table and in files, and adjusts totalBytes and fileCount. pause and resume move jobs
 * between the queue and the Paused, Timeout and Failed states, waking threads that wait on the
 * queue monitor. When totalBytes passes cacheLimit, evictToSize drops least recently used entries
 * that have no live job. The downloads, files and queue collections are each guarded by locking
 * the collection itself, and where two are held, downloads is always taken first.
 */
package flipboard.io;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public final class DownloadManager {

    /**
     * Set by the constructor to the most recently constructed manager.
     */
    public static DownloadManager instance;

    /**
     * Its enabled flag also decides whether failed requests and responses are dumped in full.
     */
    public static final Log log = Log.getLogger("downloads");

    /**
     * Index of cached files; downloadToCache writes rows to its download table and removeFromCache
     * deletes them by url.
     */
    SQLiteDatabase database;
    /**
     * Root cache directory; temp files are written here directly, finished files go into
     * downloadsDir below it.
     */
    final File cacheDir;
    /**
     * Finished files are stored here under the SHA-1 hex of their URL, the same value kept in the
     * table's location column.
     */
    public final File downloadsDir;
    final Context context;
    /** All downloads being managed by the cache, by url */
    final Map<String, Download> downloads;
    /**
     * Jobs waiting to be fetched, in the natural order of Download; guarded by its own monitor,
     * whose notifyAll wakes idle waiters.
     */
    final SortedSet<Download> queue;
    /** Maximum size of cache in bytes */
    final long cacheLimit;
    /**
     * Access-ordered map, so iteration runs from least to most recently read or written entry, the
     * order evictToSize relies on; guarded by locking the map.
     */
    final Map<String, DownloadManager$FileData> files;
    /** total bytes */
    public long totalBytes;
    /**
     * Kept in step with totalBytes under the files lock, one count per URL in files.
     */
    public int fileCount;
    /** mark when the worker threads are paused */
    boolean paused;
    boolean scanning;
    int pending;
    boolean closed;

    /**
     * Downloads one file into the cache, making up to three attempts.
     */
    static void downloadToCache(DownloadManager manager, Download download) {
        // Used only to tag log messages.
        String threadName = Thread.currentThread().getName();
        String url = download.url;
        // The hash names both the final cache file and the location stored in the database row.
        String hash = JavaUtil.sha1Hex(url);
        // The current time is part of the temp name, so two runs for the same URL normally write
        // separate temp files.
        File tmpFile = new File(manager.cacheDir, hash + "." + System.currentTimeMillis() + ".tmp");
        long start = System.currentTimeMillis();
        // Write position in the temp file; at the end it is the byte count stored as
        // contentLength, and a nonzero value makes the tail delete the temp file.
        long offset = 0L;
        download.setStatus(Download$Status.Loading, null);
        try {
            // Attempts are numbered 0, 1, 2, so at most three requests are made; only the
            // malformed 206 cases use continue, while every other path breaks or returns.
            for (int attempt = 0; ; attempt++) {
                // On a retry, a job whose canRetry returns false is paused and put back in the
                // queue instead of being tried again.
                if (attempt > 0 && !download.canRetry()) {
                    download.setStatus(Download$Status.Paused, null);
                    synchronized (manager.queue) {
                        manager.queue.add(download);
                    }
                    break;
                }
                if (attempt > 2) {
                    download.setStatus(Download$Status.Failed, null);
                    break;
                }

                long connectStart = System.currentTimeMillis();
                // resuming partial downloads is disabled
                final long resumeOffset = 0L;
                Request.Builder builder = NetworkManager.sharedInstance.newRequestBuilder()
                        .url(applyCdnPrefix(url))
                        .header("Content-Encoding", "deflate");
                if (resumeOffset > 0L) {
                    Object[] rangeArgs = {Thread.currentThread().getName(), url, tmpFile, tmpFile.length()};
                    builder.header("Range", "bytes=" + resumeOffset + "-");
                }
                Request request = builder.build();
                Response response = NetworkManager.sharedInstance.executeRequest(request, false);
                // Any status other than 200 or 206 marks the job NotFound and returns at once
                // without retrying; the body is closed so the connection is released.
                if (response.code() != 200 && response.code() != 206) {
                    log.warn("%s: unexpected response: %s, url=%s, file=%s", threadName, response.message(), url, tmpFile);
                    tmpFile.delete();
                    offset = 0L;
                    download.setStatus(Download$Status.NotFound, null);
                    if (log.enabled) {
                        AndroidUtil.logRequest(request);
                        AndroidUtil.logResponse(response);
                    }
                    response.body().close();
                    return;
                }

                // Stays -1 when the server sends no Content-Length, which also skips the
                // truncation check after the copy.
                long contentLength = -1L;
                String lengthHeader = response.header("Content-Length");
                if (lengthHeader != null) {
                    // A non-numeric header throws NumberFormatException, which ends in the
                    // Throwable handler as Failed.
                    contentLength = Integer.valueOf(lengthHeader).intValue();
                    // 104857600 is 100 × 1024 × 1024 bytes; a larger body is not read and the job
                    // ends as NotFound.
                    if (contentLength > 104857600L) {
                        log.warn("%s: content too big: url=%s, file=%s, clen=%,d", threadName, url, tmpFile, Long.valueOf(contentLength));
                        response.body().close();
                        tmpFile.delete();
                        offset = 0L;
                        download.setStatus(Download$Status.NotFound, null);
                        break;
                    }
                }
                // Measured from just before the request is built until the response headers are
                // in, and logged only above two seconds.
                long connectTime = System.currentTimeMillis() - connectStart;
                if (connectTime > 2000L) {
                    log.warn("%s: connection took %,d ms, %s", threadName, connectTime, download);
                }

                // Mode rw creates the temp file if it does not exist yet.
                RandomAccessFile out = new RandomAccessFile(tmpFile, "rw");
                long bytesRead;
                try {
                    InputStream stream;
                    if (response.code() != 206) {
                        if (response.code() == 200 && resumeOffset > 0L) {
                            out.setLength(0L);
                            offset = 0L;
                        }
                        stream = NetworkManager.sharedInstance.openResponseStream(response);
                    } else {
                        // partial content, continue writing where the server starts
                        String range = response.header("Content-Range");
                        if (range == null) {
                            log.warn("%s: invalid partial response: no Content-Range header, url=%s, file=%s", threadName, url, tmpFile);
                            response.body().close();
                            tmpFile.delete();
                            offset = 0L;
                            continue;
                        }
                        if (!range.startsWith("bytes ")) {
                            log.warn("%s: invalid partial response: %s, url=%s, file=%s", threadName, range, url, tmpFile);
                            response.body().close();
                            tmpFile.delete();
                            offset = 0L;
                            continue;
                        }
                        int dash = range.indexOf('-');
                        if (dash < 0) {
                            log.warn("%s: invalid partial response: %s, url=%s, file=%s", threadName, range, url, tmpFile);
                            response.body().close();
                            tmpFile.delete();
                            offset = 0L;
                            continue;
                        }
                        offset = Integer.valueOf(range.substring(6, dash)).intValue();
                        // A start past the current temp length would leave a gap in the file, so
                        // that response is rejected.
                        if (offset > tmpFile.length()) {
                            log.warn("%s: invalid partial response: %s, url=%s, file=%s", threadName, range, url, tmpFile);
                            response.body().close();
                            tmpFile.delete();
                            offset = 0L;
                            continue;
                        }
                        // Writing resumes at the server's start offset, overwriting anything
                        // already there.
                        out.seek(offset);
                        stream = NetworkManager.sharedInstance.openResponseStream(response);
                    }

                    try {
                        byte[] buffer = new byte[4096];
                        bytesRead = 0L;
                        int read;
                        // The loop stops when read returns -1 at end of stream, and also on a
                        // zero-length read.
                        while ((read = stream.read(buffer, 0, 4096)) > 0) {
                            bytesRead += read;
                            // Fraction of the declared length, e.g. 2048 of 8192 bytes gives 0.25;
                            // each chunk reports Progress with the job's existing data.
                            download.progress = (float) bytesRead / contentLength;
                            download.setStatus(Download$Status.Progress, download.data);
                            // A failed write frees cache space with purgeIfOverLimit and is tried
                            // once more; a second failure propagates as an IOException and the job
                            // ends Failed.
                            try {
                                out.write(buffer, 0, read);
                            } catch (IOException e) {
                                // make room in the cache and try once more
                                log.warn(e);
                                manager.purgeIfOverLimit();
                                out.write(buffer, 0, read);
                            }
                            // Offset ends as the absolute end position, which equals the file size
                            // when writing started at 0.
                            offset += read;
                        }
                    } finally {
                        stream.close();
                    }
                } finally {
                    out.close();
                }

                // Checked only when a length was declared, e.g. clen 5000 with offset 4096 fails
                // the job, and the tail then deletes the temp file.
                if (contentLength > 0L && offset < contentLength) {
                    log.warn("%s: data truncated: url=%s, file=%s, clen=%,d,  offset=%,d", threadName, url, tmpFile,
                            Long.valueOf(contentLength), Long.valueOf(offset));
                    download.setStatus(Download$Status.Failed, null);
                    break;
                }

                // figure out the content type and expiration, default is one week
                long now = System.currentTimeMillis();
                // 604800000 ms is seven days, used unless a parseable Expires header is present.
                long expires = 604800000L + now;
                String contentType = response.header("Content-Type");
                String charset = "";
                if (contentType != null) {
                    // For "text/html; charset=utf-8" the type becomes "text/html" and charset
                    // "utf-8"; the charset is everything after "charset=", so later parameters
                    // stay attached.
                    int semicolon = contentType.indexOf(';');
                    if (semicolon >= 0) {
                        int charsetIndex = contentType.indexOf("charset=");
                        if (charsetIndex >= 0) {
                            charset = contentType.substring(charsetIndex + 8);
                        }
                        contentType = contentType.substring(0, semicolon).trim();
                    }
                }
                String expiresHeader = response.header("Expires");
                if (expiresHeader != null) {
                    try {
                        // An Expires value DateUtils cannot parse leaves the one-week default.
                        expires = DateUtils.parseDate(expiresHeader).getTime();
                    } catch (DateParseException e) {
                    }
                }
                // A missing or generic octet-stream type is guessed from the file contents and the
                // URL's extension, and can still end up null.
                if (contentType == null || contentType.endsWith("/octet-stream")) {
                    String suffix = HttpUtil.getFileExtension(url);
                    contentType = HttpUtil.guessContentType(tmpFile, suffix);
                    if (contentType != null) {
                        log.warn("guessed contentType=%s from sufix %s", contentType, suffix);
                    } else {
                        log.warn("could not guess contentType, %s", url);
                    }
                }

                // read the image size without decoding the pixels
                int width = -1;
                int height = -1;
                // inJustDecodeBounds reads only the image header, so no bitmap is allocated; width
                // and height stay -1 for non-images or unreadable files.
                if (contentType != null && contentType.startsWith("image/")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
                    if (options.outWidth > 0) {
                        width = options.outWidth;
                    }
                    if (options.outHeight > 0) {
                        height = options.outHeight;
                    }
                }

                // move the file into the cache and index it
                File cacheFile = new File(manager.downloadsDir, hash);
                // The temp file becomes downloadsDir/hash, the path later recomputed from the
                // URL's hash by removeFromCache.
                tmpFile.renameTo(cacheFile);
                // Times in the table are stored in whole seconds.
                String nowSeconds = String.valueOf(now / 1000L);
                // rawQuery only prepares the statement; stepping the cursor with moveToFirst runs
                // the INSERT, and closing it releases the statement.
                Cursor cursor = manager.database.rawQuery("INSERT OR REPLACE INTO download (url,touched,downloaded,expires,contentLength,contentType,charset,location,width,height) VALUES (?,?,?,?,?,?,?,?,?,?)",
                        new String[]{url, nowSeconds, nowSeconds, String.valueOf(expires / 1000L),
                                String.valueOf(offset), contentType, charset, hash, String.valueOf(width),
                                String.valueOf(height)});
                try {
                    cursor.moveToFirst();
                } finally {
                    cursor.close();
                }
                DownloadManager$FileData data = new DownloadManager$FileData(manager, url, offset, contentType, width, height, cacheFile);
                // Replacing an entry first takes back the old size and count, e.g. old 3000 and
                // new 5000 bytes raise totalBytes by 2000 and leave fileCount unchanged.
                synchronized (manager.files) {
                    DownloadManager$FileData old = manager.files.put(url, data);
                    if (old != null) {
                        manager.fileCount--;
                        manager.totalBytes -= old.contentLength;
                    }
                    manager.fileCount++;
                    manager.totalBytes += offset;
                }
                long elapsed = System.currentTimeMillis() - start;
                // Bytes per second, e.g. 500000 bytes in 2000 ms gives 250000; 0 when no time
                // elapsed.
                long rate = elapsed > 0L ? 1000L * bytesRead / elapsed : 0L;
                Object[] stats = {Thread.currentThread().getName(), url, bytesRead, elapsed, rate};
                // Ready with its data is the only success outcome, and the return skips the
                // temp-file cleanup below.
                download.setStatus(Download$Status.Ready, data);
                return;
            }
        } catch (NetworkManager$NoNetworkException e) {
            // No network pauses the job; timeouts, unknown hosts, I/O errors and any other
            // Throwable end as Timeout or Failed, all states that resume can reschedule.
            Object[] logArgs = {download};
            download.setStatus(Download$Status.Paused, null);
        } catch (SocketTimeoutException e) {
            Object[] logArgs = {download};
            download.setStatus(Download$Status.Timeout, null);
        } catch (UnknownHostException e) {
            Object[] logArgs = {download};
            download.setStatus(Download$Status.Failed, null);
        } catch (IOException e) {
            Object[] logArgs = {download};
            download.setStatus(Download$Status.Failed, null);
        } catch (Throwable e) {
            Log.mainLog.warn(e);
            download.setStatus(Download$Status.Failed, null);
        }
        // Reached after a break or an exception; a temp file that received bytes is removed.
        if (offset > 0L) {
            tmpFile.delete();
        }
    }

    /**
     * Picks the cache directory from the cache_location preference, external by default, falling
     * back to internal storage when none is returned. The cache limit comes from cache_size by
     * dropping its last two characters, e.g. "128MB" gives 128 and so 134217728 bytes. The manager
     * publishes itself as instance, starts paused and launches the index loader.
     */
    public DownloadManager(Context context) {
        this.context = context;

        // figure out where to cache
        String location = FlipboardManager.instance.preferences.getString("cache_location", "external");
        File cacheDir = AndroidUtil.getCacheDirectory(this.context, location);
        if (cacheDir == null) {
            cacheDir = AndroidUtil.getCacheDirectory(this.context, "internal");
        }

        // figure out how big the cache can be
        String limitString = FlipboardManager.instance.preferences.getString("cache_size", "128MB");
        // Values below 32 are raised to 32 MB; a prefix that is not a number makes the constructor
        // throw NumberFormatException.
        long cacheLimit = Math.max(32, Long.valueOf(limitString.substring(0, limitString.length() - 2))) * 1024 * 1024;

        // we're good to go
        this.cacheDir = cacheDir;
        this.downloadsDir = new File(this.cacheDir, "downloads");
        this.downloads = new HashMap<String, Download>();
        this.queue = new TreeSet<Download>();

        DownloadManager.instance = this;
        this.cacheLimit = cacheLimit;
        // The final true selects access order, which evictToSize depends on for
        // least-recently-used eviction.
        this.files = new LinkedHashMap<String, DownloadManager$FileData>(256, 1.0f, true);
        // No work is scheduled until resume clears this flag.
        this.paused = true;

        // Started last, after every final field is assigned, so the loader thread sees a fully
        // built manager.
        new DownloadManagerIndexLoader(this).start();
    }

    /**
     * @return the thread responsible for clearing cache of old files.
     */
    final Thread createCleanupThread() {
        // Both the internal and the external directory are passed, so leftovers are cleaned
        // whichever one the manager currently uses; the thread is returned unstarted.
        final File[] cacheDirs = new File[] { AndroidUtil.getCacheDirectory(context, "internal"), AndroidUtil.getCacheDirectory(context, "external") };
        return new DownloadManagerTempFileCleaner(this, "cache-cleanup", cacheDirs);
    }

    /**
     * Only renames downloadsDir aside to cacheDir/<millis>.tmp; the files map, totals and database
     * rows are not changed here. With waitForCleanup the cleanup thread runs and the caller blocks
     * on join, while an interrupt is logged and the method returns.
     */
    public final void clearCache(boolean waitForCleanup) {
        Log.mainLog.warn("clearing cache: %s", cacheDir);

        // rename the cache dir so it's safe to create a new cache dir
        downloadsDir.renameTo(new File(cacheDir, System.currentTimeMillis() + ".tmp"));

        // cleanup content of all cache dirs before continuing
        if (waitForCleanup) {
            try {
                Thread cleanupThread = createCleanupThread();
                cleanupThread.start();
                cleanupThread.join();
            } catch (InterruptedException e) {
                Log.mainLog.warn(e);
            }
        }
    }

    /**
     * Returns the one job for the CDN-adjusted URL and adds one to its refCount on every call,
     * including for an existing job whatever its status. A null URL is reported as a metric and
     * returns null. With isChina set, a new job skips both the cache hit and the Wi-Fi check and
     * is always scheduled.
     */
    public final Download download(String _url, boolean canDownloadOverMobileNetwork, boolean isChina) {
        Download download;

        if (_url == null) {
            Log.mainLog.warn("DownloadManager trying to download a null url");
            FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "download_url_null", 1);
            return null;
        }

        final String url = applyCdnPrefix(_url);

        // see if we already have a job for this url
        synchronized (this.downloads) {
            download = this.downloads.get(url);
            if (download == null) {
                download = new Download(this, url);
                this.downloads.put(url, download);

                // see if we have the file indexed
                synchronized (this.files) {
                    // Reading the entry also marks it most recently used in the access-ordered
                    // map.
                    download.data = this.files.get(url);
                }

                // if the image is in the cache, mark it ready and be done
                if (!isChina && download.data != null) {
                    download.status = Download$Status.Ready;
                } else if (!isChina && !canDownloadOverMobileNetwork && !NetworkManager.sharedInstance.isOnWifi()) {
                    // Off Wi-Fi, a job that may not use the mobile network is created paused and
                    // is not queued.
                    download.status = Download$Status.Paused;
                } else {
                    // add it to the queue
                    download.status = Download$Status.Scheduled;
                    synchronized (queue) {
                        queue.add(download);
                        // Wakes any thread waiting on the queue monitor for new work.
                        queue.notifyAll();
                    }
                }
            }
            // add a reference to it
            download.refCount++;
        }

        return download;
    }

    /**
     * A URL with a live job counts as in use, and evictToSize skips it.
     */
    private boolean hasDownload(String url) {
        synchronized (downloads) {
            return downloads.containsKey(url);
        }
    }

    public static String applyCdnPrefix(String _url) {
        ConfigSetting settings = FlipboardManager.instance.getSettings();

        String url = _url;
        if (FlipboardManager.isChinaBuild) {
            if (_url != null &&
                    settings != null &&
                    settings.FlipboardCDNHost != null) {
                int protocol = url.indexOf("://");
                int domain = url.indexOf(settings.FlipboardCDNHost);
                if (protocol + 3 == domain) {
                    if (settings.geoCountryCode != null) {
                        ConfigSetting.GeoCountryCode geo = settings.geoCountryCode.get("cn");
                        if (geo != null && geo.FlipboardCDNPrefix != null) {
                            url = url.substring(0, protocol + 3) + geo.FlipboardCDNPrefix + url.substring(domain);
                            Object[] logArgs = {url};
                        }
                    }
                }
            }
        } else {
            if (_url != null &&
                    settings != null &&
                    settings.FlipboardCDNHost != null &&
                    settings.geoCountryCode != null &&
                    FlipboardManager.instance.flapId != null) {
                ConfigSetting.GeoCountryCode geo = settings.geoCountryCode.get(FlipboardManager.instance.flapId);
                if (geo != null && geo.FlipboardCDNPrefix != null) {
                    int protocol = url.indexOf("://");
                    int domain = url.indexOf(settings.FlipboardCDNHost);
                    if (protocol + 3 == domain) {
                        url = url.substring(0, protocol + 3) + geo.FlipboardCDNPrefix + url.substring(domain);
                        Object[] logArgs = {url};
                    }
                }
            }
        }

        return url;
    }

    /**
     * Checks if the cache is over the size limit and frees up some space if needed.
     */
    final void purgeIfOverLimit() {
        // The constructor keeps the limit at 32 MB or more, so a third of it always exceeds 2 MB
        // and the goal is the limit minus 2 MB, e.g. 126 MB for a 128 MB cache.
        if (totalBytes > cacheLimit) {
            long fudge = Math.min(cacheLimit / 3, 2 * 1024 * 1024);
            evictToSize(cacheLimit - fudge);
        }
    }

    /**
     * Removes files that are not in use, least recently used first, until the cache is at most maxSize bytes.
     */
    public final void evictToSize(final long maxSize) {
        long start = System.currentTimeMillis();

        int count = 0;
        long bytes = 0;

        // take snapshot of all files
        final DownloadManager$FileData[] snapshot;
        Object[] logArgs = new Object[]{Thread.currentThread().getName(), totalBytes - maxSize};
        synchronized (files) {
            // The snapshot is in least-recently-used-first order and lets the loop call
            // hasDownload, which locks downloads, without holding files for the whole scan.
            snapshot = files.values().toArray(new DownloadManager$FileData[files.size()]);
        }

        // remove least recently used files first
        int i = 0;
        while (i < snapshot.length && totalBytes > maxSize) {
            // Remove from map
            String url = snapshot[i].key;
            // Entries whose URL still has a live job are skipped, so a busy cache can stay above
            // maxSize.
            if (!hasDownload(url)) {
                synchronized (files) {
                    files.remove(url);
                    // The size removed from the totals is the recorded contentLength, not the
                    // length measured on disk.
                    long size = snapshot[i].contentLength;
                    removeFromCache(url, JavaUtil.sha1Hex(url));
                    totalBytes -= size;
                    fileCount--;
                    bytes += size;
                    count++;
                }
                Object[] purged = {url};
            }

            i++;
        }

        logArgs = new Object[] {
                Thread.currentThread().getName(),
                count,
                bytes,
                totalBytes,
                maxSize,
                cacheLimit,
                totalBytes * 100l / cacheLimit,
                System.currentTimeMillis() - start
        };
        // The warning fires only when the result is still above cacheLimit, not merely above the
        // requested maxSize.
        if (totalBytes > cacheLimit) {
            log.warn("failed to purge enough, size=%,d, goal=%,d, limit=%,d, candidates=%d", totalBytes, maxSize, cacheLimit, snapshot.length);
        }
    }

    /**
     * Removes an url and file from the cache.
     */
    private long removeFromCache(String urlOrNull, String hash) {
        // The length is measured before deleting, and File.length gives 0 for a missing file. A
        // delete that removes other than one row, or throws, is only logged and reported, and the
        // file is deleted regardless.
        File cacheFile = new File(DownloadManager.this.downloadsDir, hash);
        long size = cacheFile.length();

        try {
            int rows = database.delete("download", "url=?", new String[] {
                    urlOrNull
            });
            if (rows != 1) {
                log.warn("failed to delete %s from cache", urlOrNull);
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "DownloadManager_cant_delete_url", 1);
            }
        } catch (Exception e) {
            log.warn("failed to delete %s from cache, %s", urlOrNull, e);
            FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "DownloadManager_cant_delete_url", 1);
        }

        cacheFile.delete();
        return size;
    }

    /**
     * Registers the connection observer and starts the downloader threads.
     */
    public final synchronized void startDownloaders() {

        // watch for connection changes on the network manager
        NetworkManager.sharedInstance.addConnectionObserver(new DownloadManagerConnectionObserver(this));

        // launch all the worker threads
        for (int i = 0; i < 8; i++) {
            // Eight workers: only downloader-0 gets useMobile true, and downloader-6 and
            // downloader-7 get manualResume true; each call adds another observer and eight more
            // threads.
            final boolean useMobile = i <= 0;
            final boolean manualResume = i > 5;
            new DownloadManagerWorker(this, "downloader-" + i, useMobile, manualResume).start();
        }
    }

    /**
     * Pauses downloading and marks all scheduled downloads as paused.
     */
    public final synchronized void pause() {
        // Acts only on the first call after a resume, and leaves jobs already loading untouched.
        if (!paused) {
            paused = true;

            // move all scheduled jobs to paused state
            List<Download> jobs = new ArrayList<Download>();
            // The queue is drained and waiters woken; queued jobs plus any still marked Scheduled
            // are then set to Paused outside the locks.
            synchronized (queue) {
                jobs.addAll(queue);
                queue.clear();
                queue.notifyAll();
            }
            synchronized (downloads) {
                for (Download job : downloads.values()) {
                    switch (job.status) {
                    case Scheduled:
                        jobs.add(job);
                        break;
                    default:
                        break;
                    }
                }
            }
            for (Download job : jobs){
                job.setStatus(Download$Status.Paused, null);
            }
        }
    }

    /**
     * Moves paused, timed out and failed downloads back to the schedule queue.
     * @param force also resume low priority downloads
     */
    final synchronized void resume(boolean force) {
        Object[] logArgs = new Object[]{paused, force, downloads.size()};

        // Cleared before the jobs are scanned; the lock order is this manager, then downloads,
        // then queue.
        this.paused = false;

        int count = 0;
        synchronized (this.downloads) {
            for (Download job : this.downloads.values()) {
                // Paused, timed-out and failed jobs are requeued as Scheduled unless their
                // priority is below 25 and force is false, e.g. priority 10 stays put unless
                // forced.
                switch (job.status) {
                case Paused:
                case Timeout:
                case Failed:
                    if (job.priority < 25 && !force) {
                        continue;
                    }
                    // move it to the schedule queue
                    job.setStatus(Download$Status.Scheduled, null);
                    synchronized (queue) {
                        queue.add(job);
                        count++;
                    }
                    break;
                // A scheduled job below priority 25 is paused and taken off the queue unless
                // forced.
                case Scheduled:
                    // low priority jobs stay paused
                    if (job.priority < 25 && !force) {
                        job.setStatus(Download$Status.Paused, null);
                        synchronized (queue) {
                            queue.remove(job);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
        Object[] countArgs = {count};

        // signal any thread that's idle to grab one of the new downloads
        synchronized (queue) {
            // One notifyAll after all additions lets idle waiters pick up the new jobs.
            queue.notifyAll();
        }
    }

    /**
     * Collects the current download manager state.
     */
    public final synchronized void logStats() {
        // sort the download list
        SortedSet<Download> list = new TreeSet<Download>();
        // Sorted by Download's natural order, the same ordering the queue uses.
        list.addAll(downloads.values());

        // stats for the manager
        int index = 0;
        // Counts are in KB and the usage percent is integer, e.g. 64 MB used of a 128 MB limit
        // gives 50.
        Object[] stats = new Object[] {
                downloads.size(),
                paused ? "paused" : "active",
                queue.size(),
                pending,
                fileCount,
                totalBytes / 1024,
                cacheLimit / 1024,
                totalBytes * 100 / cacheLimit
        };

        // details for each download
        for (Download file : list) {
            Download$Data data = file.data;
            // Size, width and height are -1 for a job that has no data yet.
            long size = data == null ? -1 : data.contentLength;
            Object[] values = new Object[] {
                    index++,
                    file.status,
                    file.refCount,
                    file.priority,
                    size,
                    data == null ? -1 : data.getWidth(),
                    data == null ? -1 : data.getHeight(),
                    file.url
            };
        }
    }
}
