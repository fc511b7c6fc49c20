/*
 * Holds the app-wide singleton that owns the current user, remotely watched config files, network,
 * download and audio helpers, typefaces and preferences, and routes work to background threads,
 * the main thread or the users database. The constructor must run once on the main thread. It sets
 * the static instance, reads identifiers from uid-prefs, switches to the stored user, registers
 * observers on watched JSON files and schedules their periodic refresh on the shared timer.
 * Foreground and background transitions go through onActivityStarted/onActivityStopped and the
 * static hooks, which start or cancel a delayed network pause. Account, login, commentary and read
 * requests are built from the parent class and report back through observers.
 */
package flipboard.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import flipboard.abtest.Experiments;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogResponse;
import flipboard.io.BitmapManager;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.io.PersistentCookieStore;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigPopularSearches;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ConfigSetting;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.CrashInfo;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.settings.Settings;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.AppStateHelper;
import flipboard.util.Callback;
import flipboard.util.Format;
import flipboard.util.HappyUser;
import flipboard.util.HttpUtil;
import flipboard.util.Identifiers;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observer;
import flipboard.util.SharedAndroidUtil;
import flipboard.util.TouchInfo;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Global service object holding app-wide state and utilities like the current user.
 * It also runs async jobs in the background.
 */
public class FlipboardManager extends Flap {
    /**
     * The single live manager. The constructor assigns it and throws if it is already set, so a
     * second construction in the same process fails before any state is touched.
     */
    public static FlipboardManager instance;
    public static final Log serviceLog = Log.getLogger("service");
    public static final Log locationLog = Log.getLogger("location");

    /**
     * Each build flag compares two fixed string literals, so its value is a constant for the
     * compiled build. The device flags below instead test the manufacturer and model strings that
     * the platform reports when the class loads.
     */
    public static final boolean isSamsungBuild = "play-beta".equals("samsung")
            || "play-beta".equals("samsung_china_mobile")
            || "play-beta".equals("china-mobile");
    public static final boolean isChinaBuild = "release".equals("china");
    public static final boolean isBundledBuild = "play-beta".equals("bundled");
    public static final boolean isAlternateBuild = "play-beta".equals("alternate");
    public static final boolean isBarnesNobleDevice = Build.MANUFACTURER.startsWith("Barnes");
    public static final boolean isAmazonDevice = Build.MODEL.startsWith("Kindle") || Build.MANUFACTURER.startsWith("Amazon");
    public static final boolean isEricssonDevice = Build.MANUFACTURER.contains("Ericsson");
    /**
     * True only when neither of the two device-family checks above matched.
     */
    public static final boolean isStandardDevice = !isAmazonDevice && !isBarnesNobleDevice;

    // Map of all the country_locale strings that should have an associated language-specific directory
    private static final HashMap<String, String> localePrefixes;
    /**
     * Shared pool that runInBackground hands tasks to on newer API levels. It is created once in
     * the static initializer, together with the locale table.
     */
    public static final ThreadPoolExecutor backgroundExecutor;
    static {
        // Keys are Locale.toString() values. loadFirstLaunchTopicInfo prepends the mapped asset
        // folder for these three locales, and every other locale reads the root asset.
        localePrefixes = new HashMap<String, String>();
        localePrefixes.put("en_IN", "en-rIN/");
        localePrefixes.put("en_GB", "en-rGB/");
        localePrefixes.put("en_CA", "en-rCA/");
        backgroundExecutor = AndroidUtil.createThreadPool("Background");
    }

    /**
     * Keys looked up through getDynamicString when showUpdateDialog builds its title and message.
     * If no dynamic strings are loaded, getDynamicString returns the key itself, so the dialog
     * then shows the key text.
     */
    private static final String appUpdateAlertTitleKey = String.valueOf("AppUpdateAlertTitle");
    private static final String appUpdateAlertMessageKey = String.valueOf("AppUpdateAlertMessage");
    private static final String appUpdateRequiredAlertTitleKey = String.valueOf("AppUpdateRequiredAlertTitle");
    private static final String appUpdateRequiredAlertMessageKey = String.valueOf("AppUpdateRequiredAlertMessage");

    /**
     * The three final faces are assigned on both font paths of the constructor. Of the mutable
     * faces, the constructor sets only boldTypeface and normalSerifTypeface, and only on the
     * system-font path, so getTypeface can return null for the others until they are assigned.
     */
    public final Typeface normalTypeface;
    public final Typeface mediumTypeface;
    /** Condensed version of the medium font. */
    public final Typeface mediumCondensedTypeface;
    public Typeface normalItalicSerifTypeface;
    public Typeface boldItalicSerifTypeface;
    public Typeface boldTypeface;
    public Typeface normalSerifTypeface;
    public Typeface boldSerifTypeface;
    public Typeface lightTypeface;

    /**
     * Many methods dereference this without a null check. The constructor always ends by switching
     * to a user: the stored uid, or "0" when none is stored.
     */
    public User user;
    /**
     * switchUser nulls both tokens and writes them into the account meta through saveAccessTokens.
     */
    public String accessToken;
    public String refreshToken;

    public ConfigServices configServices;

    public ConfigEdition currentEdition;

    /**
     * Null until config is loaded. getSettings hides this by returning a default while
     * settingsLoaded is false, but requestSectionMetadata, hasSettings and ensurePushDefaults read
     * the field directly.
     */
    ConfigSetting configSetting;
    String apiClientId;
    /**
     * Volatile so that a new map assigned on another thread is seen. getDynamicString reads it
     * once into a local, so a single lookup never mixes two versions.
     */
    volatile FLObject dynamicStrings;

    public ConfigPopularSearches popularSearches;
    public List<ContentDrawerListItem> contentDrawerItems;
    public CrashManagerListener crashManagerListener;

    /**
     * Version of the app as stored in the preferences.
     */
    public String installedVersion;

    /**
     * Concurrent map keyed by service id. getConfigService falls back to a blank entry for ids
     * that are missing here, without storing that entry.
     */
    public ConcurrentHashMap<String, ConfigService> serviceMap = new ConcurrentHashMap<String, ConfigService>();
    public List<ConfigService> loggedInServices = new ArrayList<ConfigService>();

    public final CrashInfo crashInfo = new CrashInfo();

    /**
     * When true, runInBackground wraps each task and schedules a watchdog. hasInternalAppInstalled
     * also returns true without scanning installed packages.
     */
    public boolean useTrackedTasks = false;
    private SQLiteDatabase database;

    /**
     * Toast that is re-used to avoid spamming notifications.
     */
    FLToast toast;

    public UsageEvent.AppEnterNavFrom appEnterNavFrom;

    public DownloadManager downloadManager;
    public PushServiceManager pushServiceManager;

    /**
     * Resolves filesDir/shared on the first call, creates it if absent, and caches the File
     * afterwards. filesDir is set in the constructor, so a call made before it is assigned would
     * build the path from null.
     */
    public File getSharedDirectory() {
        if (sharedDirectory == null) {
            sharedDirectory = new File(filesDir, "shared");
            if (!sharedDirectory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                sharedDirectory.mkdirs();
            }
        }
        return sharedDirectory;
    }

    private File sharedDirectory;
    private File filesDir;

    /**
     * The map containing all of the observable files keyed by remote URL.
     */
    public final Map<String, RemoteWatchedFile> remoteWatchedFiles =
            Collections.synchronizedMap(new HashMap<String, RemoteWatchedFile>());

    public final Observable.Proxy<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> observableProxy;

    public Bundle launchExtras;
    public Bundle savedState;

    /**
     * Guards markItemRead so a new read submission starts only when compareAndSet flips this from
     * false to true. While it stays true, further submit calls do nothing.
     */
    AtomicBoolean isSubmittingReads = new AtomicBoolean(false);
    /**
     * Reads marked locally but not yet sent. Entries are keyed by item id, so marking the same
     * item twice keeps a single entry.
     */
    Map<String, FeedItem> pendingReads = new ConcurrentHashMap<String, FeedItem>();
    public boolean pendingSync;

    /**
     * Standard Flipboard SharedPreferences
     */
    public final SharedPreferences preferences;

    /**
     * One timer thread runs the delayed network pause, the five-minute watched-file refresh and
     * the background-task watchdogs, so a slow task here delays the others.
     */
    public final Timer sharedTimer;

    public Context appContext;

    FLAudioManager audioManager;

    /**
     * Target of postDelayedOnHandler and of runInBackground on API levels below HONEYCOMB.
     */
    Handler handler;
    private final ActivityFetcher activityFetcher;
    FlipboardActivity currentActivity;
    /**
     * Delayed pause scheduled by onAppBackgrounded. cancelPauseTask clears it, and
     * pauseNetworkIfIdle acts only while it is non-null, so an activity start in between prevents
     * the pause.
     */
    TimerTask pauseNetworkTask;
    public Callback<Object> quitCallback;

    /**
     * Full screen pixels minus the last content size that updateScreenSize reported for the
     * current orientation.
     */
    int widthPadding;
    int heightPadding;

    public TouchInfo touchInfo;
    public boolean hitTargetSatisfied;

    /**
     * elapsedRealtime at the last foreground transition. onAppBackgrounded subtracts it to compute
     * time_spent.
     */
    long sessionStartTime;
    /**
     * Starts at 0, so the first foreground fetches magazines as soon as the device uptime exceeds
     * the configured interval.
     */
    long lastMagazineFetchTime = 0;

    /**
     * Thread that ran the constructor. isOnMainThread compares against this field rather than
     * against the main Looper.
     */
    private Thread mainThread;
    public Handler mainThreadHandler;

    public boolean shouldShowDataUseDialog = isChinaBuild && isSamsungBuild;

    // screen dimensions
    int portraitWidth, portraitHeight, landscapeWidth, landscapeHeight;
    public boolean settingsLoaded;
    public boolean settingsLoadFailed;
    public int pendingCount;
    public boolean hasPendingUpdate;
    public boolean isInternalBuild;
    public boolean isOffline;
    boolean reloginDialogShown;
    boolean wasResumedFromBackground;
    public int sessionCount;
    int retryCount = 0;

    /**
     * Parsed from up to the first three hex characters of udid, so it lies between 0 and 4095.
     */
    int udidSeed;

    // A unique identifier for this installation
    public String udid;

    // A unique identifier for this set of users
    public String tuuid;

    public boolean popoverShowing;
    HintManager hintManager;

    public Location lastLocation;

    private int identifierCount;

    private ContentDrawerHandler contentDrawerHandler;

    /**
     * Schedules the network pause, using the Wi-Fi delay setting when on Wi-Fi. The delay is given
     * in seconds, so a setting of 30 becomes a 30000 ms delay. The task is kept in
     * pauseNetworkTask so that a later activity start can cancel it. Audio that is prepared or
     * playing is paused, and an exit usage event is submitted.
     */
    static void onAppBackgrounded(FlipboardManager manager, FlipboardActivity activity) {
        manager.sharedTimer.schedule(manager.pauseNetworkTask = new FlipboardManagerPauseNetworkTask(manager),
                NetworkManager.sharedInstance.isOnWifi()
                        ? manager.getSettings().PauseNetworkAfterBackgroundedDelayWifi * 1000L
                        : manager.getSettings().PauseNetworkAfterBackgroundedDelay * 1000L);
        Log log = FlipboardActivity.activitiesLog;
        if (manager.audioManager != null) {
            FLAudioManager audioManager = manager.audioManager;
            if (audioManager.isServiceBound()) {
                MediaPlayerService service = audioManager.mediaPlayerService;
                if (service.mediaPlayer != null && (service.mediaPlayer.isPrepared() || service.mediaPlayer.isPlaying())) {
                    service.pause("background");
                }
            }
        }
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.app);
        long timeSpent = SystemClock.elapsedRealtime() - manager.sessionStartTime;
        // Only durations from 0 up to 43200000 ms (12 hours) are attached as time_spent; 90000 ms
        // is sent as is. A negative or longer value is replaced by a performance metric count.
        if (timeSpent < 43200000L && timeSpent >= 0L) {
            event.set(UsageEvent.CommonEventData.time_spent, Long.valueOf(timeSpent));
        } else {
            Log.mainLog.warn("time_spent on exit event is too high/low to be accurate", new Object[0]);
            FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted,
                    "invalid_time_spent_on_app_exit", 1);
        }
        event.set(UsageEvent.CommonEventData.nav_from, activity.getNavFrom());
        // The event is typed exit when no activities remain active, and background otherwise.
        boolean isExit = FlipboardActivity.getActiveActivityCount() == 0;
        event.set(UsageEvent.CommonEventData.type, isExit ? "exit" : "background");
        event.submit();
    }

    /**
     * Asks every watched file to update, unless the network is paused. Iteration holds the map's
     * own lock, which traversal of a synchronizedMap requires, so getWatchedFile waits until the
     * loop ends.
     */
    static void updateWatchedFiles(FlipboardManager manager) {
        if (!NetworkManager.sharedInstance.isPaused()) {
            synchronized (manager.remoteWatchedFiles) {
                for (RemoteWatchedFile file : manager.remoteWatchedFiles.values()) {
                    file.update(false);
                }
            }
        }
    }

    /**
     * Runs on a return to the foreground. It refreshes network status unless the data-use dialog
     * is pending, and fires the app-enter event until wasResumedFromBackground is set. It then
     * restarts the session clock, reloads the user if stale and reloads magazines once the fetch
     * interval has passed.
     */
    static void onAppForegrounded(FlipboardManager manager, FlipboardActivity activity) {
        String navFrom = activity.getNavFrom();
        manager.isOffline = !AndroidUtil.isScreenOff(FlipboardApplication.instance);
        if (manager.isOffline && !manager.shouldShowDataUseDialog) {
            NetworkManager.sharedInstance.refreshNetworkStatus();
        }
        if (!manager.wasResumedFromBackground) {
            manager.runInBackground("appResumedFromBackground", new FlipboardManagerAppEnterEventTask(manager, navFrom));
        }
        manager.sessionStartTime = SystemClock.elapsedRealtime();
        HappyUser.onAppResumed();
        // Settings hold seconds, so they are multiplied by 1000. With MagazineFetchInterval 600,
        // magazines reload only when more than 600000 ms have passed since the last fetch, and the
        // new time is then stored.
        manager.user.refreshIfStale(manager.getSettings().AutomaticReloadMinimumTimeIntervalAway * 1000L);
        long now = SystemClock.elapsedRealtime();
        long fetchInterval = manager.getSettings().MagazineFetchInterval * 1000L;
        if (now - manager.lastMagazineFetchTime > fetchInterval) {
            manager.user.loadMagazines();
            manager.lastMagazineFetchTime = now;
        }
    }

    /**
     * Creates the shared toast on first use and returns the same instance afterwards, so repeated
     * messages replace one another instead of stacking.
     */
    static FLToast getToast(FlipboardManager manager) {
        if (manager.toast == null) {
            manager.toast = new FLToast(manager.appContext);
        }
        return manager.toast;
    }

    /**
     * These small helpers each set a field and return the value they wrote, so callers can use
     * them inside expressions.
     */
    static boolean clearReloginDialogShown(FlipboardManager manager) {
        manager.reloginDialogShown = false;
        return false;
    }

    static boolean markSettingsLoaded(FlipboardManager manager) {
        manager.settingsLoaded = true;
        return true;
    }

    static boolean markResumedFromBackground(FlipboardManager manager) {
        manager.wasResumedFromBackground = true;
        return true;
    }

    static UsageEvent.AppEnterNavFrom clearAppEnterNavFrom(FlipboardManager manager) {
        manager.appEnterNavFrom = null;
        return null;
    }

    /**
     * Chooses between two short links by the China build flag.
     */
    public static String getNowUrl() {
        return isChinaBuild ? "http://shortlinks.example/now_china" : "http://shortlinks.example/now";
    }

    /**
     * Must run once, on the main thread. The Handler and mainThread captured below bind to the
     * calling thread, and a second call throws because instance is already set.
     */
    public FlipboardManager(Context appContext) {
        super(appContext.getApplicationContext());
        if (instance != null) {
            throw new IllegalStateException("More than one MainApp instance!");
        }

        // instance is set before hasInternalAppInstalled runs, because that static method reads
        // instance.useTrackedTasks.
        instance = this;
        preferences = appContext.getSharedPreferences("flipboard_settings", 0);
        Experiments.loadServerExperiments(preferences);
        // A stored choice in preferences overrides the build default for the data-use dialog.
        shouldShowDataUseDialog = preferences.getBoolean("should_show_data_use_dialog", shouldShowDataUseDialog);
        observableProxy = new Observable.Proxy<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object>(this);
        isInternalBuild = hasInternalAppInstalled();

        sharedTimer = new FlipboardManagerSharedTimer(this, "shared-timer");

        String userCountry = preferences.getString("country_code", null);
        if (userCountry != null) {
            // A stored country code, lowercased, replaces flapId; for example "US" becomes "us".
            flapId = userCountry.toLowerCase();
        }

        new FlipboardManagerBackgroundThread(this, "background-tasks").start();
        this.appContext = appContext;
        this.filesDir = appContext.getApplicationContext().getFilesDir();
        this.isOffline = !AndroidUtil.isScreenOff(appContext);

        // Cookies are persisted by a store rooted in the app's files directory, and the policy
        // accepts every cookie.
        NetworkManager nm = new NetworkManager(appContext, new CookieManager(new PersistentCookieStore(appContext.getApplicationContext().getFilesDir()), CookiePolicy.ACCEPT_ALL));
        nm.addConnectionObserver(new FlipboardManagerConnectionObserver(this));

        this.downloadManager = new DownloadManager(appContext);
        downloadManager.startDownloaders();

        new BitmapManager(appContext).startHandlerThread();
        pushServiceManager = PushServiceManager.getInstance(appContext);

        // Both are captured here so isOnMainThread and mainThreadHandler refer to the constructing
        // thread. new Handler() binds to that thread's Looper.
        this.mainThread = Thread.currentThread();
        this.mainThreadHandler = new Handler();

        // read uid/udid
        SharedPreferences uidPreferences = getUidPreferences();
        String uid = uidPreferences.getString("uid", null);
        udid = uidPreferences.getString("udid", null);
        tuuid = uidPreferences.getString("tuuid", null);
        // A stored udid equal to this fixed value is replaced by the SHA-1 hex of the device id
        // and saved back immediately.
        if (udid != null && udid.equals("41e29575c7361b2924f701502ca6d932b45b9e51")) {
            // known invalid udid, regenerate it from the device id
            udid = JavaUtil.sha1Hex(AndroidUtil.getDeviceId(appContext.getApplicationContext()));
            uidPreferences.edit().putString("udid", udid).apply();
            Log.mainLog.warn("invalid udid detected, resetting to %s", new Object[]{udid});
        }
        if (uid != null) {
            Object[] uidArgs = {uid, udid, tuuid};
            if (!preferences.contains("do_first_launch")) {
                Log log = Log.mainLog;
            }
        }
        // With no stored udid, one is derived the same way. It is persisted only later, when
        // switchUser writes uid-prefs.
        if (udid == null) {
            udid = JavaUtil.sha1Hex(AndroidUtil.getDeviceId(appContext.getApplicationContext()));
        }

        // Parses up to the first three characters as hex. A udid starting with "a3f" gives 0xa3f =
        // 2623, and a shorter udid is parsed whole.
        udidSeed = Integer.parseInt(udid.substring(0, Math.min(udid.length(), 3)), 16);
        // A missing uid means there is no signed-in account, so the local user becomes uid "0".
        if (uid == null) {
            uid = "0";
        }

        // For a signed-in uid, the account is broadcast once. The stored flag stops the broadcast
        // on later launches, and switchUser sets the same flag.
        if (!preferences.getBoolean("sync_sstream_account", false) && !uid.equals("0")) {
            preferences.edit().putBoolean("sync_sstream_account", true).apply();
            AndroidUtil.broadcastUserSync(uid, tuuid, "flipboard");
        }

        UsageEvent.sharedUsageManager = FlipboardUsageManager.getInstance();

        // The user is switched before any watched file is registered, so observers that are called
        // right away already find a user.
        switchUser(new User(uid));

        // getWatchedFile delivers an already-loaded local copy synchronously, so configSetting may
        // already be set when the font choice below reads it.
        getWatchedFile("config.json", new FlipboardManagerConfigFileObserver(this));

        String language = Locale.getDefault().getLanguage();
        // system fonts are used when no config is loaded yet or the language requires them
        boolean useSystemFont = configSetting == null
                || (configSetting.SystemFontLanguages != null && configSetting.SystemFontLanguages.contains(language));

        // load typefaces
        if (useSystemFont) {
            // System-font path. Medium and condensed use named system families when the API level
            // allows (21 and 16), and fall back to the normal face otherwise. The remaining faces
            // are left to a loader on the shared executor.
            normalTypeface = Typeface.DEFAULT;
            boldTypeface = Typeface.DEFAULT_BOLD;
            normalSerifTypeface = Typeface.SERIF;

            if (Build.VERSION.SDK_INT >= 21) {
                mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            } else {
                mediumTypeface = normalTypeface;
            }

            if (Build.VERSION.SDK_INT >= 16) {
                mediumCondensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            } else {
                mediumCondensedTypeface = normalTypeface;
            }

            AndroidUtil.executeOnSharedExecutor(new FlipboardManagerSystemTypefaceLoader(this));
        } else {
            // Asset path. The three final faces load from bundled font files now, and the other
            // faces are left to a loader on the shared executor.
            AssetManager assetManager = appContext.getApplicationContext().getAssets();
            normalTypeface = Typeface.createFromAsset(assetManager, "fonts/FaktFlipboard-Normal.otf");
            mediumTypeface = Typeface.createFromAsset(assetManager, "fonts/FaktFlipboard-Medium.otf");
            mediumCondensedTypeface = Typeface.createFromAsset(assetManager, "fonts/FaktFlipboard-SemiCondensed-Medium.otf");
            AndroidUtil.executeOnSharedExecutor(new FlipboardManagerMissingTypefaceLoader(this, assetManager));
        }

        AndroidUtil.displayMetrics = appContext.getResources().getDisplayMetrics();

        // hint manager
        hintManager = new HintManager();

        // Each file is keyed by its name and gets its own observer. The repeating timer task below
        // refreshes all of them.
        getWatchedFile("services.json", new FlipboardManagerServicesFileObserver(this));
        getWatchedFile("dynamicStrings.json", new FlipboardManagerDynamicStringsFileObserver(this));
        getWatchedFile("hints.json", new FlipboardManagerHintsFileObserver(this));
        getWatchedFile("popularSearches.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onContent(String remoteSource, byte[] bytes, boolean changed) {
                // Replaces the popular-search list every time content arrives, whether or not it
                // changed.
                popularSearches = JsonSerializationWrapper.readValueFromBytes(bytes, ConfigPopularSearches.class);
            }

            @Override
            public void onError(String type) {
                serviceLog.warn("popularSearches.json: %s", type);
            }

            @Override
            public void onFailure(String message) {
                serviceLog.warn("popularSearches.json: %s", message);
            }
        });

        // starts after one minute, then repeats every five minutes
        sharedTimer.schedule(new FlipboardManagerWatchedFilesUpdateTask(this), 60000L, 300000L);

        // Location is tracked only when the preference is set. Both providers are asked for
        // updates with no minimum time or distance, and lastLocation starts as the better of their
        // last known fixes.
        if (preferences.getBoolean("track_location", false)) {
            LocationManager locationManager = (LocationManager) this.appContext.getSystemService(Context.LOCATION_SERVICE);
            FlipboardManagerLocationListener locationListener = new FlipboardManagerLocationListener(this, locationManager);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
            lastLocation = AndroidUtil.getBetterLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        // Push defaults are filled in off the main thread. ensurePushDefaults returns early if
        // config has not loaded yet.
        runInBackground("ensurePushDefaults", new FlipboardManagerPushDefaultsTask(this));

        activityFetcher = new ActivityFetcher(appContext);

        FlipboardManagerLocaleChangeReceiver localeChangeReceiver = new FlipboardManagerLocaleChangeReceiver(this);
        IntentFilter localeChangeFilter = new IntentFilter();
        localeChangeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Locale and screen-state changes reach the manager through receivers registered on the
        // application context.
        this.appContext.registerReceiver(localeChangeReceiver, localeChangeFilter);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        appContext.registerReceiver(new FlipboardManagerScreenStateReceiver(this), screenFilter);
        AppStateHelper.getInstance().addObserver(new FlipboardManagerAppStateObserver(this));
        // Filled once from the size of the generated resource id table.
        if (identifierCount == 0) {
            identifierCount = Identifiers.resourceIds.length;
        }
    }

    public static void doNothing() {
    }

    /**
     * Immediately ask for updated metadata on the list of sections provided.
     * @param sectionsWithoutMetadata
     */
    public final void requestSectionMetadata(List<Section> sectionsWithoutMetadata) {
        // configSetting must already be loaded, because it is dereferenced without a check. A
        // non-local section is selected when its feed type is unknown, or when it is followed and
        // has no brick. A followed section that has a feed type but no brick qualifies; the same
        // section unfollowed does not.
        if (configSetting.allowMetaDataRequestForSections) {
            List<Section> sectionsNeedingRequest = new ArrayList<Section>();
            for (Section section : sectionsWithoutMetadata) {
                if (!section.isLocal) {
                    boolean needsFullFetch = false;
                    needsFullFetch |= section.tocSection.feedType == null;
                    needsFullFetch |= section.isFollowing() && section.tocSection.brick == null;

                    if (needsFullFetch) {
                        sectionsNeedingRequest.add(section);
                    }
                }
            }

            // Request metadata for the flagged ones: an update brings it.
            if (!sectionsNeedingRequest.isEmpty()) {
                // A single update request carries every selected section. metadataRequested is set
                // on each section as it is added.
                Flap$UpdateRequest request = createUpdateRequest(user, false);
                for (Section section : sectionsNeedingRequest) {
                    section.metadataRequested.set(true);
                    request.addSection(section, null, null);
                }
                request.enqueue();
            }
            if (!sectionsNeedingRequest.isEmpty()) {
                Flap$UpdateRequest updateRequest = FlipboardManager.instance.createUpdateRequest(instance.user, false);
                updateRequest.itemLimit = 0;
                for (Section section : sectionsNeedingRequest) {
                    updateRequest.addSection(section, null, null);
                }
                updateRequest.enqueue();
            }
        }
    }

    /**
     * A China build is never a fresh install. Otherwise the install is fresh only when no
     * installed version was stored and the app is not preinstalled, since a preinstalled app gets
     * a placeholder version.
     */
    public final boolean isFreshInstall() {
        return !isChinaBuild && getInstalledVersion() == null;
    }

    /**
     * Maps a name to a face, and unknown names fall back to the normal face. The bold italic serif
     * face is created lazily on first request. The other mutable faces are returned as stored, so
     * they may be null.
     */
    public final Typeface getTypeface(String typefaceName) {
        Typeface typeface;
        if (typefaceName.equals("medium")) {
            typeface = FlipboardManager.instance.mediumTypeface;
        } else if (typefaceName.equals("bold")) {
            typeface = FlipboardManager.instance.boldTypeface;
        } else if (typefaceName.equals("light")) {
            typeface = FlipboardManager.instance.lightTypeface;
        } else if (typefaceName.equals("normalSerif")) {
            typeface = FlipboardManager.instance.normalSerifTypeface;
        } else if (typefaceName.equals("normalItalicSerif")) {
            typeface = FlipboardManager.instance.normalItalicSerifTypeface;
        } else if (typefaceName.equals("boldSerif")) {
            typeface = FlipboardManager.instance.boldSerifTypeface;
        } else if (typefaceName.equals("boldItalicSerif")) {
            if (boldItalicSerifTypeface == null) {
                boldItalicSerifTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
            }
            typeface = FlipboardManager.instance.boldItalicSerifTypeface;
        } else if (typefaceName.equals("mediumCondensed")) {
            typeface = FlipboardManager.instance.mediumCondensedTypeface;
        } else {
            typeface = FlipboardManager.instance.normalTypeface;
        }
        return typeface;
    }

    /**
     * Compares with the thread that built the manager, whereas checkUIThread compares with the
     * main Looper's thread.
     */
    public final boolean isOnMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * Run a {@link java.lang.Runnable} on the main thread at some later point.
     *
     * @param runnable
     */
    public final void postToMainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    /**
     * Run a {@link java.lang.Runnable} on the main thread at some later point.
     *
     * @param runnable
     */
    public final void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainThreadHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Run a {@link java.lang.Runnable} on the main thread as soon as possible.
     *
     * @param runnable
     */
    public final void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs inline and finishes before this returns. From any
        // other thread it is queued, and this returns at once.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    /**
     * Same effect as postToMainThreadDelayed, with the arguments in the other order.
     */
    public final void postDelayedOnMainThread(long delayMillis, Runnable runnable) {
        mainThreadHandler.postDelayed(runnable, delayMillis);
    }

    @SuppressLint("NewApi")
    public final void runInBackground(String name, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (useTrackedTasks) {
                TrackedRunnable trackedRunnable = new TrackedRunnable(runnable);
                backgroundExecutor.execute(trackedRunnable);
                sharedTimer.schedule(new FlipboardManagerRunnableWatchdog(this, trackedRunnable, name), 10000L);
            } else {
                backgroundExecutor.execute(runnable);
            }
        } else {
            // no background threads on < HC, use the handler.
            handler.post(runnable);
        }
    }

    public final void postDelayedOnHandler(int millis, Runnable runnable) {
        handler.postDelayed(runnable, millis);
    }

    public final boolean isTouchActive() {
        return (touchInfo != null) && !touchInfo.cancelled;
    }

    /**
     * Counts as scrolling when lastX and rawX, or lastY and rawY, differ by more than the small
     * touch slop. With a slop of 8, a 10 px gap on either axis counts.
     */
    public final boolean isTouchScrolling() {
        return (touchInfo != null) &&
                ((Math.abs(touchInfo.lastX - touchInfo.rawX) > TouchInfo.smallTouchSlop) ||
                 (Math.abs(touchInfo.lastY - touchInfo.rawY) > TouchInfo.smallTouchSlop));
    }

    public final boolean isTouchDragging() {
        return (touchInfo != null) && touchInfo.multiTouch;
    }

    /**
     * Returns the tab style unless the app is in TV mode or the tab preference is off. The
     * preference defaults to true.
     */
    public final FlipboardManager$RootScreenStyle getRootScreenStyle() {
        FlipboardManager$RootScreenStyle homescreenStyle = FlipboardManager$RootScreenStyle.TOC;
        if (!FlipboardApplication.instance.tvMode && preferences.getBoolean("settings_tab_homescreen", true)) {
            homescreenStyle = FlipboardManager$RootScreenStyle.TAB;
        }
        return homescreenStyle;
    }

    /**
     * Mark the first launch state.
     */
    public final void markFirstLaunch() {
        // Both flags are written, so the category step restarts along with the main first launch.
        preferences.edit().putBoolean("do_first_launch", true).apply();
        preferences.edit().putBoolean("do_first_launch_category", true).apply();
    }

    /**
     * Mark the first launch as done.
     */
    public final void clearFirstLaunch() {
        preferences.edit().putBoolean("do_first_launch", false).apply();
        preferences.edit().putBoolean("do_first_launch_category", false).apply();
    }

    /**
     * Whether we are still in the first launch state.
     */
    public final boolean isFirstLaunch() {
        // Defaults to true, so an install that never wrote the flag counts as a first launch.
        return preferences.getBoolean("do_first_launch", true);
    }

    /**
     * Whether we are still in the first launch state for firstlaunch categories.
     */
    public static boolean isFirstLaunchCategory() {
        return FlipboardManager.instance.preferences.getBoolean("do_first_launch_category", true);
    }

    public final boolean isFeedFrozen() {
        boolean isFrozen = false;
        if (preferences.getBoolean("freeze_feeds", false)) {
            Log log = Log.mainLog;
            isFrozen = true;
        }
        return isFrozen;
    }

    public final void addObserver(Observer<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> observer) {
        observableProxy.addObserver(observer);
    }

    public final void removeObserver(Observer<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> observer) {
        observableProxy.removeObserver(observer);
    }

    public final void fetchActivityFor(List<FeedItem> items) {
        fetchItemActivity(items, null);
    }

    /**
     * Collects activity ids only for items that allow a fetch and are due one at the same now
     * timestamp. Section covers are keyed by their section's social id and skipped when that id is
     * missing. Cross posts are checked on their own, even when the parent is skipped. itemMap lets
     * the result observer match each id back to its item or section.
     */
    public final void fetchItemActivity(List<FeedItem> items, Flap$CommentaryObserver observer) {
        if (items != null && items.size() != 0) {
            long now = System.currentTimeMillis();
            Map itemMap = new HashMap<>();
            List<String> idList = new ArrayList<String>();
            for (FeedItem item : items) {
                if (item.canFetchActivity() && item.shouldFetchActivity(now)) {
                    boolean isSectionCover = item.isSection() || item.type != null && item.type.equals("sectionCover");
                    if (isSectionCover) {
                        if (item.section != null && item.section.socialId != null) {
                            itemMap.put(item.section.socialId, item.section);
                            idList.add(item.section.socialId);
                        }
                    } else {
                        itemMap.put(item.getItemActivityId(), item);
                        idList.add(item.getItemActivityId());
                    }
                }
                if (item.crossPosts != null && item.crossPosts.size() > 0) {
                    for (FeedItem crossPost : item.crossPosts) {
                        if (crossPost.canFetchActivity() && crossPost.shouldFetchActivity(now)) {
                            itemMap.put(crossPost.getItemActivityId(), crossPost);
                            idList.add(crossPost.getItemActivityId());
                        }
                    }
                }
            }

            // An empty id list still reaches fetchCommentary, which then reports success with an
            // empty result straight away.
            flipboardManager.fetchCommentary(idList, new FlipboardManagerItemActivityObserver(this, observer, itemMap, now));
        }
    }

    /**
     * Removes ids already present in the fetcher's memoryCache. putIfAbsent returns null only for
     * a new id, and null ids are skipped. If nothing remains, the observer gets an empty success
     * at once. When requests cannot be sent, or the connection is on-demand mobile, the ids go to
     * fetcher.fetchComments. Otherwise a network activity request runs, with a caching observer
     * wrapped around the caller's observer.
     */
    public final void fetchCommentary(List<String> itemIds, Flap$CommentaryObserver commentaryObserver) {
        ActivityFetcher fetcher = this.activityFetcher;
        List<String> idsToFetch = null;
        for (String id : itemIds) {
            // skip ids that are already being fetched
            if (id != null && fetcher.memoryCache.putIfAbsent(id, id) == null) {
                if (idsToFetch == null) {
                    idsToFetch = new ArrayList<String>();
                }
                idsToFetch.add(id);
            }
        }
        Object[] countArgs = {idsToFetch == null ? -1 : idsToFetch.size(), itemIds.size()};
        if (idsToFetch == null) {
            CommentaryResult result = new CommentaryResult();
            result.items = new ArrayList<>();
            commentaryObserver.notifySuccess(result);
        } else if (!NetworkManager.sharedInstance.canSendRequests()) {
            Object[] sizeArgs = {idsToFetch.size()};
            fetcher.fetchComments(idsToFetch, commentaryObserver);
        } else if (NetworkManager.sharedInstance.isOnDemandMobile()) {
            Object[] sizeArgs = {idsToFetch.size()};
            fetcher.fetchComments(idsToFetch, commentaryObserver);
        } else {
            int size = idsToFetch.size();
            Object[] sizeArgs = {size};
            User currentUser = FlipboardManager.instance.user;
            Flap flap = FlipboardManager.instance.getFlap();
            ActivityFetcherCachingObserver requestObserver = new ActivityFetcherCachingObserver(fetcher, idsToFetch, commentaryObserver);
            new Flap$ActivityRequest(flap, currentUser).execute(idsToFetch, requestObserver);
        }
    }

    public final void fetchItemActivityDefault(List<FeedItem> items, Flap$CommentaryObserver observer) {
        fetchItemActivityWithOptions(items, false, null, observer);
    }

    /**
     * Unlike fetchItemActivity, this includes every item, section cover and cross post without
     * checking whether a fetch is due. hideComments sends a likes-only request with flips passed
     * through. Otherwise requestCommentary asks for full commentary.
     */
    public final void fetchItemActivityWithOptions(List<FeedItem> items, boolean hideComments, String flips, Flap$CommentaryObserver observer) {
        if (items != null && items.size() != 0) {
            Map itemMap = new HashMap<>();
            List<String> commentaryIds = new ArrayList<String>();
            for (FeedItem item : items) {
                itemMap.put(item.getItemActivityId(), item);
                commentaryIds.add(item.getItemActivityId());

                if (item.isSection() && item.section != null && item.section.socialId != null) {
                    itemMap.put(item.section.socialId, item.section);
                    commentaryIds.add(item.section.socialId);
                }

                if (item.crossPosts != null && item.crossPosts.size() > 0) {
                    for (FeedItem crossPost : item.crossPosts) {
                        itemMap.put(crossPost.getItemActivityId(), crossPost);
                        commentaryIds.add(crossPost.getItemActivityId());
                    }
                }
            }

            FlipboardManagerCommentaryObserver commentaryObserver = new FlipboardManagerCommentaryObserver(this, itemMap, observer, commentaryIds);

            if (hideComments) {
                new Flap$CommentaryRequest(this, user).submit(commentaryIds, "/v1/social/likes", flips, commentaryObserver);
            } else {
                requestCommentary(user, commentaryIds, commentaryObserver);
            }
        }
    }

    /**
     * Wraps the caller's observer so the manager sees the result first, and creates the account
     * for the current user.
     */
    public Flap$FlapRequest createAccount(String loginName, String password, String email, String displayName, String avatar, String from, Observer<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> requestObserver) {
        return createAccount(user, loginName, password, email, displayName, avatar, from, new FlipboardManagerCreateAccountObserver(this, requestObserver));
    }

    /**
     * The service id and source are set on the request, and a null source becomes the default
     * source string. The request is enqueued before it is returned, so the caller only receives a
     * handle to it.
     */
    public final Flap$FlapRequest createFacebookAccount(String serviceId, String from, Observer<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> requestObserver) {
        User user = FlipboardManager.instance.user;
        FlipboardManagerFacebookAccountObserver observer = new FlipboardManagerFacebookAccountObserver(this, requestObserver);
        Flap$CreateAccountWithFacebookRequest req = new Flap$CreateAccountWithFacebookRequest(this, user);
        req.observer = observer;
        req.serviceId = serviceId;
        req.from = from != null ? from : "flipboard";
        req.enqueue();
        return req;
    }

    /**
     * Chooses a request class by type. Each of the four known types is enqueued at once with the
     * token. Any other type does nothing, and requestObserver is never called. secret is used only
     * as apiServerUrl, and only for the last type.
     */
    public final void createAccountWithToken(String type, String token, String secret, String from, Observer<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> requestObserver) {
        FlipboardManagerTokenAccountObserver observer = new FlipboardManagerTokenAccountObserver(this, requestObserver);
        if ("facebook".equals(type)) {
            Flap$CreateAccountWithFacebookWithTokenRequest req = new Flap$CreateAccountWithFacebookWithTokenRequest(this, FlipboardManager.instance.user);
            req.observer = observer;
            req.accessToken = token;
            req.serviceId = null;
            req.from = from != null ? from : "flipboard";
            req.enqueue();
        } else if ("googleplus".equals(type)) {
            Flap$CreateAccountWithGoogleWithTokenRequest req = new Flap$CreateAccountWithGoogleWithTokenRequest(this, FlipboardManager.instance.user);
            req.observer = observer;
            req.accessToken = token;
            req.enqueue();
        } else if ("twitter".equals(type)) {
            Flap$CreateAccountWithTwitterWithTokenRequest req = new Flap$CreateAccountWithTwitterWithTokenRequest(this, FlipboardManager.instance.user);
            req.observer = observer;
            req.accessToken = token;
            req.enqueue();
        } else if ("samsung".equals(type)) {
            Flap$CreateAccountWithTokenRequest req = new Flap$CreateAccountWithTokenRequest(this, FlipboardManager.instance.user);
            req.observer = observer;
            req.accessToken = token;
            req.service = type;
            req.apiServerUrl = secret;
            req.from = from != null ? from : "flipboard";
            req.enqueue();
        }
    }

    /**
     * Logs in as the current user. The wrapping observer receives the result before
     * requestObserver.
     */
    public final Flap$FlapRequest loginWithCredentials(String loginName, String password, boolean clearSections, Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> requestObserver) {
        User user = this.user;
        FlipboardManagerLoginObserver observer = new FlipboardManagerLoginObserver(this, requestObserver);
        return new Flap$LoginRequest(this, user).login(loginName, password, clearSections, false, observer);
    }

    /**
     * switchUser runs first so that loading magazines and adding the sync observer both act on the
     * new user rather than the previous one.
     */
    public final void switchToUser(UserInfo userInfo, Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> observer) {
        String uid = String.valueOf(userInfo.userid);
        User user = new User(uid);
        user.updateAccounts(userInfo.myServices, userInfo.myReadLaterServices);
        // have to switch user right away
        switchUser(user);
        user.loadMagazines();
        user.addSyncObserver(new FlipboardManagerSwitchUserSyncObserver(this, observer));
    }

    /**
     * Obtain a RemoteWatchedFile for monitoring. You can then get its local path or a byte array form of it when it has
     * been updated.
     *
     * @param url
     */
    public final RemoteWatchedFile getWatchedFile(String url, RemoteWatchedFile.Observer observer) {
        // Keeps one RemoteWatchedFile per URL. Lookup and insert share the map lock, so concurrent
        // callers get the same object. Each observer is added once. If the file is already loaded,
        // the local bytes go to that observer synchronously with changed false, or onError is
        // called when no bytes are read. An IOException discards the local copy, and the observer
        // then gets no callback.
        RemoteWatchedFile remoteWatchedFile;
        synchronized (remoteWatchedFiles) {
            remoteWatchedFile = remoteWatchedFiles.get(url);
            if (remoteWatchedFile == null) {
                remoteWatchedFile = new RemoteWatchedFile(url);
                remoteWatchedFiles.put(url, remoteWatchedFile);
            }
        }

        if (observer != null) {
            if (!remoteWatchedFile.observers.contains(observer)) {
                remoteWatchedFile.observers.add(observer);
            }

            // Send the local version to the newly registered observer.
            if (remoteWatchedFile.loaded) {
                try {
                    byte[] localContent = remoteWatchedFile.readBytes();
                    if (localContent != null) {
                        remoteWatchedFile.setLoaded(true);
                        observer.onContent(remoteWatchedFile.source, localContent, false);
                    } else {
                        observer.onError("missing local file for: " + remoteWatchedFile.source);
                    }
                } catch (IOException e) {
                    // missing or broken local file
                    remoteWatchedFile.discardLocalCopy(e);
                }
            }
        }

        return remoteWatchedFile;
    }

    /**
     * Looks for serviceId among the user's services and then among read-later services, but only
     * when myServices is non-null. A match adds an account. A section is followed only for a
     * regular service whose ConfigService allows reading. The observer is called only on a match,
     * with a null section when none was followed, and the method always returns null.
     */
    public final Section followService(String serviceId, UserInfo userInfo, UsageEvent.FollowFrom followFrom, Observer<FlipboardManager, Section, Object> observer) {
        Object[] infoArgs = {userInfo};
        UserService addUserService = null;
        boolean isMyReadlater = false;
        if (userInfo.myServices != null) {
            for (UserService userService : userInfo.myServices) {
                if (userService.service != null && userService.service.equals(serviceId)) {
                    addUserService = userService;
                    break;
                }
            }

            // need to look into my_read_later_services list
            if (addUserService == null) {
                for (UserService userService : userInfo.myReadLaterServices) {
                    if (userService.service != null && userService.service.equals(serviceId)) {
                        addUserService = userService;
                        isMyReadlater = true;
                        break;
                    }
                }
            }
        }
        if (addUserService != null) {
            user.addAccount(new Account(addUserService, isMyReadlater));
            Section userSection = null;
            // read later services and services that cannot be read get no section
            if (!isMyReadlater && (getConfigService(addUserService.service) == null || getConfigService(addUserService.service).canRead)) {
                userSection = user.followSection(new Section(addUserService), followFrom);
            }
            observer.notify(this, userSection, null);
        }
        return null;
    }

    /**
     * Logs out of user service and removes it locally.
     *
     * @param service
     */
    public final void logoutAccount(String service) {
        System.currentTimeMillis();
        // Does nothing for a service without an account. Otherwise the account and its sections
        // are removed locally, then the service's stored preferences are cleared, and then the
        // server is told.
        Account account = user.getAccount(service);
        if (account != null) {
            user.removeAccounts(Collections.singletonList(account));
            user.removeSectionsForService(service);

            // When logging out of a user account, clear its local preferences
            String prefClassName = Format.format("flipboard.settings.%s%s", service.substring(0, 1).toUpperCase(), service.substring(1));
            try {
                Settings.getPrefsFor(Class.forName(prefClassName)).edit().clear().apply();
            } catch (ClassNotFoundException e) {
            }

            // tell the server
            Flap flap = getFlap();
            User user = this.user;
            Flap$LogoutRequest req = new Flap$LogoutRequest(flap, user);
            req.serviceName = service;
            req.observer = null;
            req.enqueue();
            AndroidUtil.broadcastUserSyncWithLogout(flipboardManager.user.uid, flipboardManager.tuuid, service, true);
            for (Section section : flipboardManager.user.sections) {
                if (section.tocSection.service.equals(service)) {
                    section.fetchUpdate(true, (Callback) null, (Bundle) null);
                }
            }
        }
    }

    /**
     * Finishes the activity and sends the quit broadcast before the local user is replaced by uid
     * "0" and the first-launch flags are restored. FirstRunActivity then starts in a new task,
     * which the flag requires when starting from the application context.
     */
    public final void logoutAndRestart(FlipboardActivity activity) {
        Context context = activity;
        AndroidUtil.broadcastUserSyncWithLogout(flipboardManager.user.uid, flipboardManager.tuuid, "flipboard", true);
        if (activity != null) {
            activity.finish();
        }
        sendQuitBroadcast();

        clearLocalUser();
        markFirstLaunch();

        Intent startIntent = new Intent(activity == null ? appContext : context, FirstRunActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(startIntent);
    }

    /**
     * A set callback runs once and is cleared in finally, even if it throws. With no callback set,
     * a maintenance toast is shown on the main thread.
     */
    public final void fireQuitCallback() {
        if (quitCallback != null) {
            try {
                quitCallback.call(null);
            } finally {
                quitCallback = null;
            }
        } else {
            runOnMainThread(new FlipboardManagerMaintenanceToast(this));
        }
    }

    public final void sendQuitBroadcast() {
        Intent quitIntent = new Intent();
        quitIntent.setAction("flipboard.app.QUIT");
        appContext.sendBroadcast(quitIntent);
    }

    /**
     * Builds a fresh uid "0" user and empties its sections and accounts before switching. Because
     * the user is a new object, switchUser takes the full path: it clears the tokens and cleans up
     * the previous user when the uid differs.
     */
    public final void clearLocalUser() {
        User user = new User("0");
        user.resetSections();
        user.removeAccounts(new ArrayList<Account>(user.accounts.values()));
        user.accounts.clear();
        switchUser(user);
    }

    /**
     * Handles both re-applying the same user object and replacing the user. It then always makes
     * sure a tuuid exists, persists uid, udid and tuuid to uid-prefs, and broadcasts the sync.
     */
    public final void switchUser(User switchTo) {
        if (user == null) {
            Object[] initArgs = {switchTo};
        }

        // Switch local user
        if (user == switchTo) {
            Object[] sameUserArgs = {switchTo};
            pushServiceManager.registerUser(switchTo);
            resetSections();
        } else {
            Object[] switchArgs = {user, switchTo};
            boolean isSameUser;
            if (user != null) {
                User oldUser = user;
                isSameUser = oldUser.uid.equals(switchTo.uid);
                // reset accessTokens in case of switching to a new user account
                this.accessToken = null;
                this.refreshToken = null;
                // saveAccessTokens runs while user still holds the old user, so the nulled tokens
                // are written into the old user's account.
                saveAccessTokens();
                // For a different uid, pending updates are cancelled. The old user gets a final
                // sync in the background if it has an account; otherwise its data is removed after
                // 500 ms. Push is then unregistered for it.
                if (!isSameUser) {
                    cancelUpdates(oldUser);
                    if (!oldUser.hasNoFlipboardAccount()) {
                        oldUser.manager.runInBackground("User:oneLastSyncThenDelete", new UserFinalSyncTask(oldUser));
                    } else {
                        postDelayedOnHandler(500, new FlipboardManagerOldUserDataRemover(this, oldUser));
                    }
                    pushServiceManager.unregisterUser(oldUser);
                }
            } else {
                isSameUser = true;
            }

            user = switchTo;
            // Push registration happens for a new uid, or when initialize returns false.
            if (!isSameUser || !pushServiceManager.initialize(appContext)) {
                pushServiceManager.registerUser(user);
            }

            // Observers receive RESET_SECTIONS with the new user's sections before this manager
            // subscribes to that user's messages.
            resetSections();

            switchTo.addObserver(new FlipboardManagerUserMessageForwarder(this));
        }

        // Track the user TUUID with local storage
        SharedPreferences uidPreferences = getUidPreferences();
        // A new tuuid is generated when none exists, or when switching to uid "0" while uid-prefs
        // still holds another uid. Switching between two signed-in users keeps the same tuuid.
        boolean storedUserInvalid = tuuid == null ||
                ("0".equals(user.uid) && !"0".equals(uidPreferences.getString("uid", null)));
        if (storedUserInvalid) {
            tuuid = UUID.randomUUID().toString();
            Log log = Log.mainLog;
            Object[] tuuidArgs = {tuuid};
        }
        // The three identifiers are written together and then broadcast. This is also where a
        // freshly derived udid is first saved.
        uidPreferences.edit().putString("uid", user.uid).putString("udid", udid).putString("tuuid", tuuid).apply();
        AndroidUtil.broadcastUserSync(user.uid, tuuid, null);
        uidPreferences.edit().putBoolean("sync_sstream_account", true).apply();
        Object[] storedArgs = {
                uidPreferences.getString("uid", null),
                uidPreferences.getString("udid", null),
                uidPreferences.getString("tuuid", null)};
    }

    private void resetSections() {
        observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS, user.sections);
    }

    final void notifySectionsNeedUpdate(boolean userUpdated) {
        observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.SOME_SECTIONS_NEED_UPDATING, userUpdated);
    }

    /**
     * Deletes the user's rows from four tables, one transaction per table. It is skipped for uid
     * "0". Because false is passed for main-thread access, a call on the main thread logs an
     * error.
     */
    public final void refreshUserData(User userForRefresh) {
        if (!userForRefresh.uid.equals("0")) {
            String[] tableNames = {"sections", "accounts", "userstate", "magazines"};
            for (int i = 0; i < 4; i++) {
                accessDatabaseTable(tableNames[i], false, new FlipboardManagerUserRowsDeleter(this, userForRefresh));
            }
        }
    }

    /**
     * Without apiClientId, the clients list is fetched first through a wrapping observer. With an
     * id, an API token request runs at once.
     */
    public final void requestApiToken(Flap$TypedResultObserver<FLObject> observer) {
        if (apiClientId == null) {
            Log.logApi(Log.Level.DEBUG, "apiClientId is empty. Request api client id", new Object[0]);
            fetchApiClients(new FlipboardManagerApiClientIdObserver(this, observer));
        } else {
            Log.logApi(Log.Level.DEBUG, "Request API token from flap", new Object[0]);
            User user = this.user;
            String clientId = this.apiClientId;
            FlipboardManagerApiTokenObserver tokenObserver = new FlipboardManagerApiTokenObserver(this, observer);
            new Flap$APITokenRequest(this, user).execute(clientId, tokenObserver);
        }
    }

    /**
     * Writes the current tokens, possibly null, into the account meta, schedules a save and
     * broadcasts a sync without logout. Nothing happens without a user, or without an account for
     * that id.
     */
    final void saveAccessTokens() {
        if (user != null) {
            Account account = user.getAccount("flipboard");
            if (account != null) {
                account.meta.accessToken = accessToken;
                account.meta.refreshToken = refreshToken;
                account.scheduleMetaSave();
                AndroidUtil.broadcastUserSyncWithLogout(flipboardManager.user.uid, flipboardManager.tuuid, "flipboard", false);
            }
        }
    }

    public static String appendChinaLocale(String url) {
        if (isChinaBuild && url.contains("sharelinks.example")) {
            if (url.contains("?")) {
                url += "&locale=cn";
            } else {
                url += "?locale=cn";
            }
        }
        return url;
    }

    public final void shortenSection(String sectionId, String urlTitle, String imageURL, String description, String sightings,
                               boolean autoFollow, Flap$TypedResultObserver<FLObject> observer) {
        User user = this.user;
        new Flap$ShortenSectionRequest(this, user).shorten(sectionId, urlTitle, imageURL, description, sightings, autoFollow, observer);
    }

    public final void reserveUrl(Flap$TypedResultObserver<FLObject> observer) {
        User user = this.user;
        new Flap$ReserveUrlRequest(this, user).reserveUrl(observer);
    }

    public final synchronized Flap getFlap() {
        return this;
    }

    /**
     * Before settingsLoaded, each call returns a new default ConfigSetting, so values written into
     * it are lost. After loading, configSetting is returned.
     */
    public final ConfigSetting getSettings() {
        ConfigSetting setting;
        if (!settingsLoaded) {
            Log log = Log.mainLog;
            Object[] settingsArgs = {1};
            setting = new ConfigSetting();
        } else {
            setting = configSetting;
        }
        return setting;
    }

    /**
     * Unless the data-use dialog is pending, this forces config.json to reload and blocks the
     * calling thread until it is loaded or the wait is interrupted; an interrupt is only logged.
     * If the network was paused before and no activity is active afterwards, it is paused again.
     */
    public final ConfigSetting getRefreshedSettings() {
        if (!shouldShowDataUseDialog) {
            boolean wasPaused = NetworkManager.sharedInstance.isPaused();
            NetworkManager.sharedInstance.refreshNetworkStatus();

            RemoteWatchedFile remoteWatchedFile = getWatchedFile("config.json", (RemoteWatchedFile.Observer) null);
            remoteWatchedFile.setLoaded(false);
            remoteWatchedFile.update(true);
            try {
                remoteWatchedFile.awaitLoaded();
            } catch (InterruptedException e) {
                Log.mainLog.warn(e);
            }

            if (wasPaused && !AppStateHelper.getInstance().hasActiveActivities()) {
                NetworkManager.sharedInstance.refreshNetworkStatusPaused();
            }
        }

        return instance.getSettings();
    }

    public final boolean hasSettings() {
        return configSetting != null;
    }

    /**
     * Adds missing push-notification keys to the user's settings, using server defaults. Keys
     * already stored are never changed. It returns early when config or the user is missing.
     */
    public final void ensurePushDefaults(User user) {
        if (configSetting == null || user == null) {
            return;
        }

        // default settings, taking into account the server's current defaults
        List<String> settingsKeys = configSetting.PushNotificationSettings;
        FLObject serverDefaultValues = FlipboardManager.instance.getSettings().PushNotificationSettingsDefaults;
        if (serverDefaultValues == null) {
            serverDefaultValues = new FLObject();
        }
        int count = settingsKeys != null ? settingsKeys.size() : 0;
        List<Pair<String, Boolean>> defaultValues = new ArrayList<Pair<String, Boolean>>(count);
        // build default settings from the configured keys, using the server default values or true
        if (settingsKeys != null) {
            for (String key : settingsKeys) {
                defaultValues.add(new Pair<String, Boolean>(key, Boolean.valueOf(serverDefaultValues.getBoolean(key, true))));
            }
        }

        FLObject userSettings = user.getPushNotificationSettings();
        if (userSettings == null) {
            userSettings = new FLObject();
        }

        // if the user has disabled all notifications by hand, respect that.
        boolean disableAll = false;
        // disableAll ends true only if every stored value equals false. {a:false, b:false} gives
        // true; {a:false, b:true} stops at b with false; an empty map leaves it false.
        for (Map.Entry<String, Object> setting : userSettings.entrySet()) {
            disableAll = setting.getValue().equals(false);
            if (!disableAll) {
                break;
            }
        }

        boolean settingsNeedUpdate = false;
        for (Pair<String, Boolean> userDefaultValue : defaultValues) {
            if (!userSettings.has(userDefaultValue.first)) {
                // new keys get the server default value unless everything is disabled
                userSettings.put(userDefaultValue.first, !disableAll && userDefaultValue.second);
                settingsNeedUpdate = true;
            }
        }

        if (settingsNeedUpdate) {
            user.updatePushNotificationSettings(userSettings);
        }
    }

    /**
     * Only builds that are both China and Samsung drop three fixed service ids. All other builds
     * return the list passed in.
     */
    public static List<ConfigService> filterChinaServices(List<ConfigService> services) {
        if (isChinaBuild && isSamsungBuild) {
            List<ConfigService> filteredList = new ArrayList<ConfigService>();
            for (ConfigService service : services) {
                if (service.id.equals("googlereader") || service.id.equals("linkedin") || service.id.equals("instagram")) {
                    Object[] skippedArgs = {service.id};
                } else {
                    filteredList.add(service);
                }
            }
            services = filteredList;
        }

        return services;
    }

    public final boolean hasService(String service) {
        return service != null && serviceMap.containsKey(String.valueOf(service));
    }

    /**
     * Never returns null. A null id is replaced by a fixed fallback id with a warning. An id
     * missing from serviceMap yields a new blank ConfigService with only its id set, and that
     * entry is not stored.
     */
    public final ConfigService getConfigService(String service) {
        if (service == null) {
            serviceLog.warn("null service provided for getConfigService", new Object[0]);
            service = "twitter";
        }
        ConfigService configService = serviceMap.get(service);
        if (configService == null) {
            configService = new ConfigService();
            configService.id = service;
        }
        return configService;
    }

    /**
     * Returns services from serviceMap for which the user has an account. With no user it logs a
     * warning and returns an empty list.
     */
    public final List<ConfigService> getLoggedInServices() {
        List<ConfigService> configServices = new ArrayList<ConfigService>();
        if (user != null && serviceMap != null) {
            for (ConfigService service : serviceMap.values()) {
                Account account = user.getAccount(service.id);
                if (account != null) {
                    configServices.add(service);
                }
            }
        } else {
            serviceLog.warn("User == null || serviceMap == null while trying to get logged in services", new Object[0]);
        }

        return configServices;
    }

    /**
     * Keeps the logged-in services that allow composing, in the reverse of serviceMap's iteration
     * order.
     */
    public final List<Account> getComposableAccounts() {
        List<Account> accounts = new ArrayList<Account>();
        for (ConfigService configService : getLoggedInServices()) {
            Account account = user.getAccount(configService.id);
            if (account != null) {
                if (configService.canCompose) {
                    accounts.add(account);
                }
            }
        }

        Collections.reverse(accounts);
        return accounts;
    }

    /**
     * Returns the dynamic string for the key, or the key itself if no dynamic strings are loaded.
     */
    public final String getDynamicString(String keyString) {
        // A null key returns null. Before any strings are loaded, or when the key is missing, the
        // key itself is returned.
        String result = null;
        if (keyString != null) {
            result = keyString;
            FLObject localDynamicStrings = dynamicStrings;
            if (localDynamicStrings != null) {
                result = localDynamicStrings.getString(keyString, keyString);
            }
        }
        return result;
    }

    public final void fetchApiClients(Flap$TypedResultObserver<FLObject> observer) {
        // The client name depends on whether a particular companion app is installed. forceRefetch
        // is set after getWatchedFile returns, so an already-loaded copy reaches the observer
        // before the flag is set.
        String clientName = AndroidUtil.isBoxerAppInstalled() ? "briefing" : "fdl";
        getWatchedFile("apiClients.json", new FlipboardManagerApiClientsFileObserver(this, clientName, observer)).forceRefetch = true;
    }

    public final FLAudioManager getAudioManager() {
        // Created lazily, and only when audioEnabled is set. Otherwise the field, possibly null,
        // is returned unchanged.
        if (audioEnabled && audioManager == null) {
            audioManager = new FLAudioManager(FlipboardApplication.instance);
        }
        return audioManager;
    }

    public final ConfigFirstLaunch loadFirstLaunchConfig() throws IOException {
        // Reads the prefixed asset first and, on IOException, the root copy. If the root copy also
        // fails, that IOException reaches the caller.
        String assetPrefix = isChinaBuild ? appContext.getString(R.string.first_launch_asset_prefix_china) : appContext.getString(R.string.first_launch_asset_prefix);
        ConfigFirstLaunch result;
        try {
            // try the locale-specific categories
            result = JsonSerializationWrapper.readValueFromStream(appContext.getAssets().open(assetPrefix + "firstLaunchSections.json"), ConfigFirstLaunch.class);
        } catch (IOException e) {
            // fallback to the default if the locale-specific one doesn't exist
            result = JsonSerializationWrapper.readValueFromStream(appContext.getAssets().open("firstLaunchSections.json"), ConfigFirstLaunch.class);
        }
        return result;
    }

    public final FirstLaunchTopicInfo loadFirstLaunchTopicInfo() throws IOException {
        // For en_GB this reads en-rGB/first-launch-topic-info.json. For fr_FR the prefix is empty,
        // so both attempts read the root file.
        String locale = Locale.getDefault().toString();
        String resPath = "";
        if (localePrefixes.containsKey(locale)) {
            resPath = localePrefixes.get(locale);
        }
        FirstLaunchTopicInfo result;
        try {
            // try the locale-specific topic info
            result = JsonSerializationWrapper.readValueFromStream(appContext.getAssets().open(resPath + "first-launch-topic-info.json"), FirstLaunchTopicInfo.class);
        } catch (IOException e) {
            // fallback to the default if the locale-specific one doesn't exist
            result = JsonSerializationWrapper.readValueFromStream(appContext.getAssets().open("first-launch-topic-info.json"), FirstLaunchTopicInfo.class);
        }
        return result;
    }

    /**
     * Run a database query on the {@link android.database.sqlite.SQLiteDatabase}.
     * Database queries should never be run on the main thread and you will receive a warning if you do.
     */
    public final void accessDatabase(String table, DatabaseHandler handler) {
        accessDatabaseTable(table, false, handler);
    }

    /**
     * The handler receives the database and table name, then setUp runs inside a transaction. The
     * transaction is marked successful only if setUp returns. An exception leaves it unmarked, so
     * endTransaction rolls it back. The cursor is closed in every case. Main-thread use without
     * permission only logs an error and still proceeds.
     */
    public final void accessDatabaseTable(String tableName, boolean canAccessOnMainThread, DatabaseHandler databaseHandler) {
        if (!canAccessOnMainThread && FlipboardManager.instance.isOnMainThread()) {
            serviceLog.error("Database table " + tableName + " is being accessed on the main thread when it shouldn't be");
        }

        SQLiteDatabase db = getDatabase();

        databaseHandler.database = db;
        databaseHandler.tableName = tableName;

        db.beginTransaction();
        try {
            databaseHandler.setUp();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            databaseHandler.closeCursor();
        }
    }

    /**
     * Synchronized so that concurrent first callers open the database once. The handle is then
     * kept in database and reused.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = new FlipboardManagerUsersDatabaseHelper(this, appContext, "users-v6.db").getWritableDatabase();
        }
        return database;
    }

    /**
     * The first start, while activityCount is still 0, notifies FOREGROUNDED before the count
     * rises. Every start cancels a pending network pause.
     */
    public final synchronized void onActivityStarted(FlipboardActivity activity) {
        currentActivity = activity;
        cancelPauseTask();
        AppStateHelper appStateHelper = AppStateHelper.getInstance();
        if (appStateHelper.activityCount == 0) {
            appStateHelper.notifyObservers(AppStateHelper.Message.FOREGROUNDED, activity);
        }
        appStateHelper.activityCount++;
    }

    private void cancelPauseTask() {
        if (pauseNetworkTask != null) {
            pauseNetworkTask.cancel();
            pauseNetworkTask = null;
        }
    }

    /**
     * Called when the activity is no longer visible.
     */
    public final synchronized void onActivityStopped(FlipboardActivity flipboardActivity) {
        // Clears currentActivity only when it is the activity stopping, so a newer activity that
        // already started is kept.
        if (flipboardActivity == currentActivity) {
            currentActivity = null;
        }
        cancelPauseTask();
        AppStateHelper.getInstance().onActivityStopped(flipboardActivity);
    }

    /**
     * Acts only if no activity is active and the pause task was not cancelled in the meantime. It
     * then clears the task, pauses the network and disconnects audio.
     */
    final synchronized void pauseNetworkIfIdle() {
        if (!AppStateHelper.getInstance().hasActiveActivities() && pauseNetworkTask != null) {
            Log log = FlipboardActivity.activitiesLog;
            pauseNetworkTask = null;
            NetworkManager.sharedInstance.refreshNetworkStatusPaused();
            if (audioManager != null) {
                audioManager.disconnectService();
            }
        }
    }

    /**
     * Start an activity from the current activity, if there is one.
     */
    public final void startActivityOfClass(Class<?> activityClass, Bundle bundle) {
        // Does nothing when no activity is current, because the new activity is started from that
        // one.
        if (currentActivity != null) {
            currentActivity.startActivity(new Intent(currentActivity, activityClass).putExtras(bundle));
        }
    }

    public final Section getCurrentSection() {
        FlipboardActivity activity = this.currentActivity;
        return activity != null ? activity.getSection() : null;
    }

    /**
     * Appends the device, version and locale query parameters to the url.
     */
    public final String appendFlapParams(String url) {
        String result;
        if (url == null) {
            result = null;
        } else {
            User user = this.user;
            StringBuilder builder = new StringBuilder(128);
            builder.append(url);
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String localeString = locale.toString();
            String langParam = Flap.toServiceLocale(language, localeString);
            builder.append(Format.format("?udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f",
                    flipboardManager.udid, flipboardManager.tuuid, getVersionWithBuild(),
                    HttpUtil.urlEncode(getDeviceInfo()), langParam, localeString,
                    Float.valueOf(FlipboardApplication.instance.getScreenSize())));
            if (!user.hasNoFlipboardAccount()) {
                builder.append("&userid=");
                builder.append(user.uid);
            }
            if (isChinaBuild) {
                builder.append("&variant=china");
            }
            result = builder.toString();
        }
        return result;
    }

    final SharedPreferences getUidPreferences() {
        return appContext.getSharedPreferences("uid-prefs", 0);
    }

    /**
     * Marks each unread item, then, if any were marked, makes one null-item call that submits all
     * pending reads for the section.
     */
    public static void markItemsRead(Section section, List<FeedItem> resultItems) {
        boolean submitReads = false;
        for (FeedItem item : resultItems) {
            if (!item.isRead) {
                instance.markItemRead(section, item);
                submitReads = true;
            }
        }
        if (submitReads) {
            instance.markItemRead(section, null);
        }
    }

    /** Marks an item read, or, with a null item, submits the pending reads for the section. */
    public final void markItemRead(Section section, FeedItem item) {
        // Only readable, unread items are flagged, queued and mark the section updated, so repeat
        // calls add nothing. A null item submits a snapshot of every pending read, but only with a
        // section, a usable connection that is not on-demand mobile, and no submission already
        // running.
        if (item != null) {
            if (item.canRead && !item.isRead) {
                section.markUpdated(true);
                item.isRead = true;
                pendingReads.put(item.id, item);
            }
        } else if (section != null && !pendingReads.isEmpty() && NetworkManager.sharedInstance.canSendRequests()
                && !NetworkManager.sharedInstance.isOnDemandMobile() && isSubmittingReads.compareAndSet(false, true)) {
            List<FeedItem> itemsToSubmit = new ArrayList<FeedItem>(pendingReads.values());
            Flap flap = flipboardManager.getFlap();
            User user = this.user;
            String sectionId = section.tocSection.remoteid;
            String sectionService = section.tocSection.service;
            FlipboardManagerReadsSubmitObserver readObserver = new FlipboardManagerReadsSubmitObserver(this, itemsToSubmit, section);
            if (itemsToSubmit.size() > 0) {
                new Flap$ReadRequest(flap, user).markRead(sectionId, sectionService, itemsToSubmit, readObserver);
            }
        }
    }

    /**
     * Shows at most one prompt per call: an update dialog when a newer or required version
     * applies, otherwise possibly the rating dialog. rate_time is shared by both, so showing
     * either prompt delays the other.
     */
    public final void maybeShowPrompts(Activity activity) {
        int launchCount = FlipboardApplication.getLaunchCount();
        ConfigSetting config = getSettings();
        long time = System.currentTimeMillis();
        long lastRateTime = this.preferences.getLong("rate_time", 0L);
        int updateAlertCount = this.preferences.getInt("update_alert_count", 0);
        // A MaxUpdateAlerts value of 0 or less means no cap. With 3, the fourth and later update
        // alerts are suppressed.
        boolean finalReached = config.MaxUpdateAlerts > 0 && updateAlertCount >= config.MaxUpdateAlerts;
        long currentVersionCode = parseVersionCode(getVersionWithBuild());
        // An update prompt needs more than a day (86400000 ms) since rate_time and more launches
        // than the configured minimum. It is shown for a newer latest version, or when the current
        // version is below the minimum.
        if (!finalReached && lastRateTime < time - 86400000L && launchCount > config.MinLaunchesToDisplayUpdate) {
            String latest = getSettings().AppLatestVersion;
            if ((latest != null && parseVersionCode(latest) > currentVersionCode) || isBelowMinimumVersion(currentVersionCode)) {
                SharedPreferences.Editor edit = this.preferences.edit().putLong("rate_time", time);
                updateAlertCount += 1;
                edit.putInt("update_alert_count", updateAlertCount).apply();
                showUpdateDialog(activity);
                return;
            }
        }
        boolean isHappy = HappyUser.isHappyUser();
        boolean canAskForRating = config != null && config.AppDownloadURL != null;
        if (canAskForRating) {
            String rateState = this.preferences.getString("rate_state", null);
            int minLaunches = this.preferences.getInt("rate_launch", 0);
            // A final yes or no answer stops rating prompts. The first call with no rate_time only
            // records a baseline launch count and time.
            if ("no".equals(rateState) || "yes".equals(rateState)) {
                canAskForRating = false;
            } else if (lastRateTime == 0) {
                canAskForRating = false;
                SharedPreferences.Editor edit = this.preferences.edit();
                edit.putInt("rate_launch", FlipboardApplication.getLaunchCount()).putLong("rate_time", time).apply();
            } else if ("later".equals(rateState) && time < lastRateTime + (config.MinTimeToDisplayRateMeAfterRateLater * 1000.0f)) {
                canAskForRating = false;
            } else if (time < lastRateTime + (config.MinTimeToDisplayRateMe * 1000.0f)) {
                canAskForRating = false;
            } else if (launchCount < config.MinLaunchesToDisplayRateMe + minLaunches) {
                canAskForRating = false;
            } else if (config.DisplayRateMeOnlyIfHappyUser && !isHappy) {
                canAskForRating = false;
            }
        }

        if (canAskForRating) {
            showRateDialog(activity);
        }
    }

    public final void showRateDialog(Activity activity) {
        // Stamping the launch count and time before showing restarts the waiting periods that
        // maybeShowPrompts checks, whatever the user answers.
        this.preferences.edit().putInt("rate_launch", FlipboardApplication.getLaunchCount()).putLong("rate_time", System.currentTimeMillis()).apply();
        UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        usageEvent.set(UsageEvent.CommonEventData.type, "rate_app");
        FLAlertDialogFragment alertFragment = new FLAlertDialogFragment();
        alertFragment.setTitleResId(R.string.rate_app_title);
        alertFragment.setTitle(R.string.rate_app_message);
        alertFragment.setPositiveTextResId(R.string.rate_now);
        alertFragment.setNeutralTextResId(R.string.rate_later);
        alertFragment.setNegativeTextResId(R.string.no_thanks);
        alertFragment.listener = new FlipboardManagerRateMeDialogListener(this, activity, usageEvent);
        alertFragment.show(((FlipboardActivity) activity).getSupportFragmentManager(), "rate_me");
    }

    public final void showUpdateDialog(Activity activity) {
        FLAlertDialogFragment alertFragment = new FLAlertDialogFragment();
        long currentVersion = parseVersionCode(getVersionWithBuild());
        // track the user response
        UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        usageEvent.set(UsageEvent.CommonEventData.type, "update_app");
        usageEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(0));
        alertFragment.listener = new FlipboardManagerUpdateDialogListener(this, activity, usageEvent);
        alertFragment.setPositiveTextResId(R.string.update);

        String title, message;
        // A version below the minimum gets the forced texts and no negative button, so the dialog
        // offers only the update choice.
        if (isBelowMinimumVersion(currentVersion)) {
            title = getDynamicString(appUpdateRequiredAlertTitleKey);
            message = getDynamicString(appUpdateRequiredAlertMessageKey);
            usageEvent.set(UsageEvent.CommonEventData.display_style, "forced");
        } else {
            title = getDynamicString(appUpdateAlertTitleKey);
            message = getDynamicString(appUpdateAlertMessageKey);
            alertFragment.setNegativeTextResId(R.string.cancel);
        }
        // Skipped only when a text is null, which getDynamicString returns only for a null key.
        if (title != null && message != null) {
            alertFragment.heading = title;
            alertFragment.title = message;
            alertFragment.show(((FlipboardActivity) activity).getSupportFragmentManager(), "upgrade");
        }
    }

    /**
     * True only when a minimum version is configured and its code is greater than the current one.
     */
    private boolean isBelowMinimumVersion(long currentVersion) {
        String minimumVersion = getSettings().AppMinimumVersion;
        return minimumVersion != null && parseVersionCode(minimumVersion) > currentVersion;
    }

    /**
     * Drops everything from the first character that is neither a digit nor a dot, then weights up
     * to four parts by powers of 1000. "3.2.1-beta" becomes 3*10^9 + 2*10^6 + 1*10^3 = 3002001000.
     * A token too large for an int makes parseInt throw.
     */
    private static long parseVersionCode(String version) {
        long versionCode = 0;
        version = version.replaceFirst("[^0-9.].*$", "");
        StringTokenizer st = new StringTokenizer(version, ".");
        for (int i = 3; st.hasMoreTokens() && i >= 0; i--) {
            versionCode += (long) Integer.parseInt(st.nextToken()) * (long) Math.pow(1000.0, i);
        }
        return versionCode;
    }

    public final ContentDrawerHandler getContentDrawerHandler() {
        if (contentDrawerHandler == null) {
            contentDrawerHandler = new ContentDrawerHandler(appContext);
        }
        return contentDrawerHandler;
    }

    /**
     * The last edition flagged as current wins. If none is flagged, currentEdition keeps its
     * previous value.
     */
    public final void setCurrentEdition(List<ConfigEdition> edition) {
        for (ConfigEdition configEdition : edition) {
            if (configEdition.currentEdition) {
                currentEdition = configEdition;
            }
        }
    }

    public static void initLogger() {
        Log log = Log.mainLog;
    }

    /**
     * Must be called on the UI thread, which checkUIThread only logs. Shows a dialog only for a
     * server-known subscription service when both resource ids are positive and the activity is
     * resumed. It returns whether a dialog was shown.
     */
    public final boolean tryShowLimitedAccessAlert(FlipboardActivity activity, String remoteId, boolean isMagazineUser, FLDialogResponse response) {
        boolean show = false;
        checkUIThread("FlipboardManager:tryShowLimitedAccessAlertForService");
        ConfigService configService = FlipboardManager.instance.getConfigService(remoteId);
        int titleId = 0;
        int messageID = 0;
        // With a subscription account, a dialog applies only for limited access or a magazine
        // user. Without one, the other pair of ids is used.
        if (configService.fromServer && configService.isSubscriptionService) {
            Account account = user.getAccount(remoteId);
            if (account != null && account.hasSubscription()) {
                // show a dialog indicating that this is an account we have limited access to
                if (!account.hasFullAccess() || isMagazineUser) {
                    messageID = Account.getButtonResId(remoteId, isMagazineUser);
                    titleId = Account.getSummaryResId(remoteId);
                }
            } else {
                messageID = Account.getIconResId(remoteId);
                titleId = Account.getLabelResId(remoteId);
            }
        }

        if (messageID > 0 && titleId > 0 && activity.resumed) {
            FLAlertDialogFragment dlg = FlipboardActivity.createAlertFragment(messageID, titleId);
            dlg.listener = response;
            dlg.show(activity.getSupportFragmentManager(), "limited_access");
            show = true;
        }
        return show;
    }

    /**
     * Reports a metric and logs an error off the UI thread, but does not throw or stop the caller.
     */
    public static void checkUIThread(String caller) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted,
                    "checkUIThread_" + caller.replace(":", "_"), 1);
            Log.mainLog.error("Only the UI thread is allowed to do that: %s", caller);
        }
    }

    /**
     * The stored value is cached after the first read. A preinstalled app with nothing stored
     * reports a placeholder, which isFreshInstall treats as not fresh.
     */
    public final String getInstalledVersion() {
        if (installedVersion == null) {
            installedVersion = preferences.getString("installed_version", null);
        }
        if (installedVersion == null && SharedAndroidUtil.isPreinstalled(appContext)) {
            installedVersion = "unknownBundle";
        }
        return installedVersion;
    }

    public static void emptyHook() {
    }

    /**
     * Ignores sizes that are not positive. Orientation 2 is ORIENTATION_LANDSCAPE. Padding is
     * recomputed only when the size changes: a 1080x1920 screen with a 1080x1776 view gives a
     * heightPadding of 144.
     */
    public final void updateScreenSize(int width, int height, Context context) {
        if (width > 0 && height > 0) {
            // orientation 2 is landscape
            if (context.getResources().getConfiguration().orientation == 2) {
                if (landscapeWidth != width || landscapeHeight != height) {
                    landscapeWidth = width;
                    landscapeHeight = height;

                    widthPadding = AndroidUtil.getScreenWidthPixels() - landscapeWidth;
                    heightPadding = AndroidUtil.getScreenHeightPixels() - landscapeHeight;
                }
            } else if (portraitWidth != width || portraitHeight != height) {
                portraitWidth = width;
                portraitHeight = height;

                widthPadding = AndroidUtil.getScreenWidthPixels() - portraitWidth;
                heightPadding = AndroidUtil.getScreenHeightPixels() - portraitHeight;
            }
        }
    }

    public final void hideWidgetLogoHint() {
        preferences.edit().putBoolean("show_widget_logo_hint", false).apply();
    }

    /**
     * Only China builds can report magazines disabled, and only when the loaded settings turn them
     * off.
     */
    public static boolean isMagazineDisabled() {
        return isChinaBuild && !instance.getSettings().MagazineEnabled;
    }

    /**
     * Scans launcher activities for a package name containing the internal marker, and stops at
     * the first match.
     */
    private static boolean hasInternalAppInstalled() {
        boolean hasAppInstalled = instance.useTrackedTasks;
        if (!hasAppInstalled) {
            PackageManager pm = FlipboardApplication.instance.getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
            for (ResolveInfo info : pkgAppsList) {
                if (info.activityInfo.applicationInfo.packageName.contains("flipboard.internal")) {
                    hasAppInstalled = true;
                    break;
                }
            }
        }
        return hasAppInstalled;
    }

    /**
     * China builds get their own host; otherwise a constant string comparison picks between the
     * staging and production hosts.
     */
    public static String getApiBaseUrl() {
        if (FlipboardManager.isChinaBuild) {
            return "https://cn-api.example";
        }
        return "play-beta".equals("internal") ? "https://staging-api.example" : "https://api.example";
    }
}
