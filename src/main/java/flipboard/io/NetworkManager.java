/*
 * Gatekeeper for HTTP traffic: tracks connectivity, Wi-Fi, pause and mobile-data state, decides
 * whether requests may be sent, executes them through one OkHttpClient and wraps their bodies in
 * decompressing, counting streams. Callers build a request with newRequestBuilder, run it with
 * executeRequest, read the body through openResponseStream and close that stream. Two counters,
 * active requests and open body streams, decide idleness; idle observers are told only when both
 * are zero and the device is connected. Connection observers receive sendability and Wi-Fi state
 * whenever status or the mobile-data setting changes. Internal builds also keep bounded logs of
 * recent requests.
 */
package flipboard.io;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class NetworkManager {
    public static final Log log = Log.getLogger("network");

    /**
     * Time budget for retrying body-read timeouts in NetworkManager$NetworkInputStream: 20000 ms
     * allows one retry, the China build's 40000 ms allows two.
     */
    public static final long socketTimeoutMillis;

    static {
        long timeout = 20000;
        if (FlipboardManager.isChinaBuild) {
            timeout += 20000;
        }
        socketTimeoutMillis = timeout;
    }

    public final OkHttpClient httpClient;
    /**
     * Points at the most recently constructed manager.
     */
    public static NetworkManager sharedInstance;

    /**
     * connected, paused and wifi hold the last applied status; paused starts true and is changed
     * only through updateNetworkStatus.
     */
    boolean connected;
    boolean paused;
    private boolean wifi;
    /**
     * Set when both counters reach zero; only shown in status logs.
     */
    private boolean idle;

    /**
     * URLs of requests being executed, shared by all instances and wrapped for concurrent add and
     * remove.
     */
    public static final Set<String> inFlightUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The logs and the request-to-entry map exist only in internal builds and stay null otherwise,
     * so every use is guarded by isInternalBuild.
     */
    public List<RequestLogEntry> apiRequestLog;
    public List<RequestLogEntry> otherRequestLog;
    public ConcurrentHashMap<Request, RequestLogEntry> requestEntries;
    /**
     * Caps beyond which the oldest log entry is recycled instead of allocating a new one.
     */
    private int maxApiLogSize = 50;
    private int maxOtherLogSize = 150;

    private final Context context;
    final ConnectivityManager connectivityManager;
    private final Observable.Proxy<NetworkManager, Boolean, Boolean> connectionObservable;
    private final Observable.Proxy<NetworkManager, Object, Object> idleObservable;
    public final TelephonyManager telephonyManager;

    public String mobileDataSetting;

    public String locationOverride;

    /**
     * Number of executeRequest calls in progress.
     */
    private AtomicInteger activeRequests;
    /**
     * Number of response streams opened and not yet closed.
     */
    AtomicInteger openConnections;
    /**
     * Running estimate of bytes transferred: decoded body bytes, successful POST bodies and fixed
     * per-request estimates.
     */
    public long totalBytes;

    public NetworkManager(final Context context, CookieManager cookieManager) {
        // Published before the remaining fields are set.
        sharedInstance = this;
        if (FlipboardManager.instance.isInternalBuild) {
            apiRequestLog = Collections.synchronizedList(new ArrayList<RequestLogEntry>(maxApiLogSize));
            otherRequestLog = Collections.synchronizedList(new ArrayList<RequestLogEntry>(maxOtherLogSize));
            requestEntries = new ConcurrentHashMap<>();
        }
        this.context = context;

        SharedPreferences preferences = FlipboardManager.instance.preferences;

        activeRequests = new AtomicInteger();
        openConnections = new AtomicInteger();
        totalBytes = 0L;

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Initial state comes from the active network; with none, the manager starts disconnected
        // and not on Wi-Fi.
        this.connected = networkInfo != null && networkInfo.isAvailable();
        paused = true;
        wifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        connectionObservable = new Observable.Proxy<NetworkManager, Boolean, Boolean>(this);
        idleObservable = new Observable.Proxy<NetworkManager, Object, Object>(this);

        locationOverride = preferences.getString("location_override", null);

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing preference means "enabled", matching how setMobileDataSetting stores that
        // value.
        mobileDataSetting = preferences.getString("mobile_data", "enabled");

        httpClient = new OkHttpClient();
        httpClient.setCookieHandler(cookieManager);
        ConfigSetting configSetting = FlipboardManager.instance.getSettings();
        // Timeouts are taken from the app's config settings, in seconds.
        httpClient.setConnectTimeout(configSetting.NetworkConnectionTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.setReadTimeout(configSetting.NetworkReadTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(configSetting.NetworkWriteTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.setHostnameVerifier(OkHostnameVerifier.INSTANCE);

        if (locationOverride != null) {
            Log.mainLog.warn("location override: %s", locationOverride);
        }

        // register for connectivity notifications
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts go to a receiver bound to this manager.
        context.registerReceiver(new NetworkManager$ConnectivityReceiver(this), filter);
        if (log.enabled) {
            logNetworkStatus("started");
        }
    }

    public final boolean isUsable() {
        // Mobile data counts unless the setting is exactly "disabled"; "ondemand" still counts as
        // usable.
        return connected && (wifi || !"disabled".equals(mobileDataSetting));
    }

    public final boolean isOnWifi() {
        return connected && wifi;
    }

    public final boolean isPaused() {
        // A screen that is off pauses traffic even when the paused flag is clear.
        return paused || AndroidUtil.isScreenOff(context);
    }

    public final boolean canSendRequests() {
        return isUsable() && !isPaused();
    }

    public final boolean isOnDemandMobile() {
        return isUsable() && !isOnWifi() && "ondemand".equals(mobileDataSetting);
    }

    public final synchronized void setMobileDataSetting(String mobileDataSetting) {
        if (!this.mobileDataSetting.equals(mobileDataSetting)) {
            this.mobileDataSetting = mobileDataSetting;
            SharedPreferences preferences = FlipboardManager.instance.preferences;
            // "enabled" is the default, so it is stored by removing the key; any other value is
            // written as given, while the field keeps the value passed in.
            if (mobileDataSetting.equals("enabled")) {
                mobileDataSetting = null;
            }
            if (mobileDataSetting == null) {
                preferences.edit().remove("mobile_data").apply();
            } else {
                preferences.edit().putString("mobile_data", mobileDataSetting).apply();
            }

            logNetworkStatus("mobile " + mobileDataSetting);
            // Observers get the new sendability and Wi-Fi state.
            this.connectionObservable.notifyObservers(canSendRequests(), isOnWifi());
        }
    }

    final synchronized void notifyIfIdle() {
        // Idle needs no request in flight and no body stream open; while disconnected the flag is
        // still set but no observer is told.
        if (activeRequests.get() == 0 && openConnections.get() == 0) {
            idle = true;
            if (connected) {
                if (log.enabled) {
                    logNetworkStatus("network idle, notifying");
                }
                this.idleObservable.notifyObservers(null, null);
            } else {
                if (log.enabled) {
                    logNetworkStatus("network idle, not connected");
                }
            }
        }
    }

    public final void refreshNetworkStatus() {
        // Re-applies the current connection and Wi-Fi state with paused cleared; the two refresh
        // methods differ only in the pause they request.
        updateNetworkStatus(connected, false, wifi);
    }

    public final void refreshNetworkStatusPaused() {
        updateNetworkStatus(connected, true, wifi);
    }

    final synchronized void updateNetworkStatus(boolean connected, boolean paused, boolean wifi) {
        // An open data-use dialog keeps the network paused whatever the caller passes.
        paused = paused || FlipboardManager.instance.shouldShowDataUseDialog;
        FlipboardManager.doNothing();
        // Nothing happens unless one of the three values changed, so repeated reports of the same
        // state notify no one.
        if (this.connected != connected || this.paused != paused || this.wifi != wifi) {
            this.connected = connected;
            this.paused = paused;
            this.wifi = wifi;
            // Becoming connected and unpaused with no open streams is a chance to go idle;
            // notifyIfIdle still checks active requests.
            if (this.connected && openConnections.get() == 0 && !paused) {
                notifyIfIdle();
            }
            if (log.enabled) {
                logNetworkStatus("network status");
            }
            this.connectionObservable.notifyObservers(canSendRequests(), wifi);
        }
    }

    public final void addConnectionObserver(final Observer<NetworkManager, Boolean, Boolean> observer) {
        this.connectionObservable.addObserver(observer);
    }

    public final void removeConnectionObserver(final Observer<NetworkManager, Boolean, Boolean> observer) {
        this.connectionObservable.removeObserver(observer);
    }

    // add an estimate of the number of bytes that will be used by a request
    public final void addEstimatedRequestSize(String url) {
        // beacon requests are not counted
        if (!url.startsWith("https://beacon.reader.example/")) {
            // Each counted call adds 10 * 1024 = 10240 bytes, an estimate rather than a measured
            // size.
            this.totalBytes += 10 * 1024; // 10KB
        }
    }

    public final Request.Builder newRequestBuilder() {
        // The advertised encodings are exactly the two that openResponseStream can decode.
        Request.Builder builder = new Request.Builder()
                .header("Accept-Encoding", "gzip, deflate");
        if (locationOverride != null) {
            // With a location override set, it is sent as the forwarded client address.
            builder.header("X-Forwarded-For", locationOverride);
        }
        return builder;
    }

    /**
     * Execute a network request, returning the response when the request has been received.
     *
     * @param request       the Request to be sent off
     * @param ignorePending if true, allow request even if data-usage dialog open
     * @return the response
     */
    public final Response executeRequest(Request request, boolean ignorePending) throws IOException {
        // HTTPS is refused with an IOException while isAfterBuildTime() is false; plain HTTP still
        // goes through.
        if (!FlipboardApplication.instance.isAfterBuildTime() && request.urlString().startsWith("https")) {
            throw new IOException("Date not set, can't do https request");
        }
        if (FlipboardManager.instance.shouldShowDataUseDialog && !ignorePending) {
            throw new IOException("network is paused, or data use is restricted");
        }
        RequestLogEntry logEntry = null;
        if (FlipboardManager.instance.isInternalBuild) {
            // When a log is full its oldest entry is cleared and reused, checking the API log
            // first; the reused entry is then appended to whichever log its new URL belongs to.
            if (apiRequestLog.size() >= maxApiLogSize) {
                logEntry = apiRequestLog.remove(0);
                logEntry.clear();
            } else if (otherRequestLog.size() >= maxOtherLogSize) {
                logEntry = otherRequestLog.remove(0);
                logEntry.clear();
            } else {
                logEntry = new RequestLogEntry();
            }
            logEntry.url = request.urlString();
            logEntry.startTimeUTC = System.currentTimeMillis();
            if (logEntry.isFlipboardApiRequest()) {
                apiRequestLog.add(logEntry);
            } else {
                otherRequestLog.add(logEntry);
            }
            // Only internal builds record in-flight URLs, but the finally block removes the URL in
            // every build.
            inFlightUrls.add(request.urlString());
            //when executing things in parallel, we need to store log entries until the response is received to figure out which one is which
            requestEntries.put(request, logEntry);
        }

        // Incremented before the try so the finally decrement always balances it, even when the
        // usability check throws.
        this.activeRequests.incrementAndGet();
        try {
            if (!isUsable()) {
                throw new NetworkManager$NoNetworkException();
            }
            Response response = httpClient.newCall(request).execute();

            if (FlipboardManager.instance.isInternalBuild) {
                if (logEntry != null && logEntry.isFlipboardApiRequest()) {
                    // Only API responses are captured byte by byte, so only they are parsed into
                    // the log entry on close.
                    logEntry.receivedBytesStream = new ByteArrayOutputStream();
                }
                response.header("FL-JOB-ID");
            }
            // A successful POST adds its request body length to the byte total.
            if (response.code() == 200 && request.method().equals("POST")) {
                if (request.body() != null) {
                    long contentLength = request.body().contentLength();
                    totalBytes += contentLength;
                }
            }

            if (logEntry != null) {
                logEntry.statusCode = response.code();
                logEntry.httpMethod = request.method();
            }
            return response;
        } catch (IllegalStateException e) {
            // An IllegalStateException while building or running the call is reported as an
            // invalid URL.
            throw new IOException("invalid url: " + request.urlString());
        } catch (IOException e) {
            // A failure while disconnected becomes NoNetworkException; one thrown by the usability
            // check while still connected, meaning mobile data is disabled, is rethrown unchanged.
            if (!this.connected) {
                throw new NetworkManager$NoNetworkException();
            }
            throw e;
        } catch (Exception e) {
            // Any other exception is wrapped so callers only handle IOException.
            throw new IOException("error during request: " + request.urlString(), e);
        } finally {
            this.activeRequests.decrementAndGet();
            inFlightUrls.remove(request.urlString());
        }
    }

    public final InputStream openResponseStream(final Response response) throws IOException {
        // Body reads may retry timeouts up to this budget.
        final long timeout = socketTimeoutMillis;

        if (!isUsable()) {
            throw new NetworkManager$NoNetworkException();
        }

        if (response == null) {
            throw new IOException("null response");
        }

        if (response.body() == null) {
            throw new IOException("null response entity");
        }

        InputStream responseStream = response.body().byteStream();
        String expectedEncoding = response.header("Content-Encoding");
        // Without Content-Encoding the body passes through as is; gzip and deflate are decoded
        // before counting, so byte totals are of decoded data, and any other encoding is rejected.
        if (expectedEncoding != null) {
            if (expectedEncoding.equalsIgnoreCase("gzip")) {
                responseStream = new GZIPInputStream(responseStream);
            } else if (expectedEncoding.equalsIgnoreCase("deflate")) {
                responseStream = new InflaterInputStream(responseStream);
            } else {
                throw new IOException("unknown content encoding: " + expectedEncoding);
            }
        }

        // The caller must close the returned stream; that decrements openConnections and lets the
        // manager become idle.
        return new NetworkManager$NetworkInputStream(this, response, responseStream, timeout);
    }

    public final void logNetworkStatus(String context) {
        // Builds a one-line summary: connected on mobile with setting "ondemand", paused, screen
        // on, isOffline false, two requests in flight and no streams or bytes gives "network
        // status: connected, mobile=ondemand, paused, nouser, requests=2" for context "network
        // status".
        StringBuilder sb = new StringBuilder();
        sb.append(this.connected ? "connected" : "disconnected");
        if (this.connected && wifi) {
            sb.append(", wifi");
        }
        if (this.connected && !wifi) {
            sb.append(", mobile");
            // The mobile setting is shown only when it differs from the default.
            if (!this.mobileDataSetting.equals("enabled")) {
                sb.append("=").append(this.mobileDataSetting);
            }
        }
        if (this.connected && this.idle) {
            sb.append(", idle");
        }
        if (this.paused) {
            sb.append(", paused");
        }
        if (AndroidUtil.isScreenOff(this.context)) {
            sb.append(", screenlocked");
        }
        if (!FlipboardManager.instance.isOffline) {
            sb.append(", nouser");
        }
        if (activeRequests.get() > 0) {
            sb.append(", requests=").append(this.activeRequests.get());
        }
        if (openConnections.get() > 0) {
            sb.append(", connections=").append(this.openConnections.get());
        }
        if (this.totalBytes > 0) {
            sb.append(", total=").append(JavaUtil.formatFileSize(this.totalBytes));
        }
        log.warn("%s: %s", context, sb);
    }
}
