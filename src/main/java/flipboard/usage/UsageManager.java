/*
 * Sends usage events to a server and keeps the ones that fail in a local cache file until the
 * network returns. submit wraps events in a list, and upload serializes that list as JSON,
 * URL-encodes it as a form field named data, compresses it and posts it asynchronously. A
 * transport failure or an unsuccessful response appends the events to the cache.
 * networkBecameAvailable reads and deletes the cache and passes its maps back through upload.
 * Subclasses supply serialization and per-event environment values; many getters here return null
 * by default.
 */
package flipboard.usage;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.util.HttpUtil;
import flipboard.util.SharedAndroidUtil;
import flipboard.util.SharedJavaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class UsageManager {

    private final Context context;
    private final OkHttpClient httpClient;
    private boolean china;

    /**
     * Fixed at construction, so later time zone or daylight-saving changes are not reflected.
     */
    private final int utcOffsetMinutes;
    private final File usageCacheFile;

    protected UsageManager(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;

        china = false;

        Calendar cal = Calendar.getInstance();
        // For example, ZONE_OFFSET 3,600,000 ms plus DST_OFFSET 3,600,000 ms gives 7,200,000 ms,
        // which is 120 minutes. Integer division truncates toward zero for negative offsets.
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        utcOffsetMinutes = offset / 60 / 1000;

        // Stored in the app cache directory, which Android may clear, discarding any unsent
        // events.
        usageCacheFile = new File(context.getCacheDir(), "usage-events.json");
    }

    public void submit(UsageEvent event) {
        upload(Collections.singletonList(event));
    }

    public void submit(List<UsageEvent> events) {
        upload(events);
    }

    /**
     * The raw List type is needed because it carries UsageEvent objects on first submission and
     * HashMap objects when the cache is re-uploaded. An empty list does nothing.
     */
    void upload(final List events) {
        if (!events.isEmpty()) {
            boolean networkAvailable = isNetworkAvailable();
            if (networkAvailable) {
                String json = serialize(events);
                // The body is the text "data=" followed by the URL-encoded JSON. getBytes uses the
                // platform default charset, and the result goes through HttpUtil.compressBytes
                // under a deflate Content-Encoding header.
                final Request request = new Request.Builder()
                        .url(getUsageUrl())
                        .header("Content-Encoding", "deflate")
                        .post(
                                RequestBody.create(
                                        MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"),
                                        HttpUtil.compressBytes(("data=" + HttpUtil.urlEncode(json)).getBytes())
                                )
                        ).build();
                // enqueue returns at once and the callbacks run later on OkHttp threads, so
                // addToCache can be reached from several threads; it is synchronized for that
                // reason.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        addToCache(events);
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (!response.isSuccessful()) {
                            addToCache(events);
                        }
                        // The body is closed on both success and failure to release the
                        // connection.
                        SharedJavaUtil.closeQuietly(response.body());
                    }
                });
            } else {
                // isNetworkAvailable returns true by default, so this branch runs only in
                // subclasses that override it.
                addToCache(events);
            }
        }
    }

    /**
     * Appends each event as its own serialized value, then one newline per batch; readValues must
     * be able to parse these concatenated values. If an IOException occurs, its stack trace is
     * printed and the batch is not cached.
     */
    synchronized void addToCache(List events) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(usageCacheFile, true);
            for (Object usageEvent : events) {
                serialize(usageEvent, out);
            }
            out.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SharedJavaUtil.closeQuietly(out);
        }
    }

    /**
     * Returns an empty list when no file exists. Otherwise it parses all values and deletes the
     * file, so each cached event is handed out once. Sharing the lock with addToCache keeps a
     * batch from being appended between the read and the delete.
     */
    synchronized List<HashMap> getAndEmptyCache() {
        List<HashMap> events = Collections.emptyList();

        if (usageCacheFile.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(usageCacheFile);
                events = readValues(in);
                // If the re-upload that follows fails, the events return through addToCache, which
                // creates a new file.
                usageCacheFile.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                SharedJavaUtil.closeQuietly(in);
            }
        }

        return events;
    }

    protected boolean isNetworkAvailable() {
        return true;
    }

    /**
     * Called on connectivity notifications. An empty cache yields an empty list, which upload
     * ignores.
     */
    public void networkBecameAvailable() {
        if (isNetworkAvailable()) {
            List cached = getAndEmptyCache();
            upload(cached);
        }
    }

    public abstract void serialize(Object value, OutputStream out);

    public abstract String serialize(Object value);

    public abstract UsageEvent.ProductType getProductType();

    public abstract List<HashMap> readValues(InputStream inputStream);

    public String getUDID() {
        return null;
    }

    public String getSessionId() {
        return null;
    }

    public int getUserId() {
        return 0;
    }

    public int getUtcOffsetMinutes() {
        return utcOffsetMinutes;
    }

    public String getVersion() {
        return SharedAndroidUtil.getVersionName(context);
    }

    public String getAppMode() {
        return null;
    }

    public String getActivatedVersion() {
        return null;
    }

    public String getRunningExperiments() {
        return null;
    }

    /**
     * FlipboardUsageManager overrides this with its build flag, so setChina has no effect on that
     * subclass.
     */
    public boolean isChina() {
        return china;
    }

    public void setChina(boolean china) {
        this.china = china;
    }

    public String getContentGuideEdition() {
        return null;
    }

    public String getUsageUrl() {
        return null;
    }

    public String getNetworkOperatorName() {
        return null;
    }

    public String getNetwork() {
        return null;
    }
}
