/*
 * Supplies the app-specific values that the generic UsageManager needs to describe and send usage
 * events: device, user, session, network and endpoint details taken from FlipboardManager and
 * NetworkManager, plus JSON serialization. One lazily created instance starts a daily timer that
 * renews the session id about a minute before midnight. It also registers as a connection
 * observer, so cached events are re-uploaded when requests become possible. Static helpers build
 * performance events gated by a sample rate, and exception() turns a crash into an event written
 * straight to the cache.
 */
package flipboard.usage;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.Format;
import flipboard.util.Observer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlipboardUsageManager extends UsageManager implements Observer<NetworkManager, Boolean, Boolean> {

    /**
     * Created on the first getInstance call, under the class lock held by that synchronized
     * method.
     */
    private static FlipboardUsageManager instance;

    /**
     * Volatile because the timer thread rewrites it while other threads read it through
     * getSessionId when building Properties.
     */
    private volatile String sessionId;

    /**
     * Synchronized so concurrent first calls build only one instance, and therefore start only one
     * timer and make only one observer registration.
     */
    public static synchronized FlipboardUsageManager getInstance() {
        if (instance == null) {
            instance = new FlipboardUsageManager(FlipboardApplication.instance);
        }
        return instance;
    }

    /**
     * Takes NetworkManager's shared HTTP client, so NetworkManager.sharedInstance must already
     * exist when getInstance first runs.
     */
    protected FlipboardUsageManager(final Context context) {
        super(context, NetworkManager.sharedInstance.httpClient);

        // trigger generation of new session id once a day, about a minute before midnight
        Calendar midnight = Calendar.getInstance();
        // Seconds are ignored. For example, at 22:30 the delay is 86,400,000 − (22·3,600,000 +
        // 30·60,000) − 60,000 = 5,340,000 ms, which is 89 minutes, so the task runs at 23:59.
        // During the 23:59 minute itself the delay is 0 and the task runs at once.
        long delay = 24 * 60 * 60 * 1000L
                - (midnight.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L + midnight.get(Calendar.MINUTE) * 60 * 1000L)
                - 60 * 1000L;
        // The task runs on the Timer's own thread named "usage" and repeats every 24 hours after
        // the first run.
        new Timer("usage").schedule(new TimerTask() {
            @Override
            public void run() {
                resetSessionId();
            }
        }, delay, 24 * 60 * 60 * 1000L);

        // Gives events created before the first timer run a session id; like every reset, this
        // call also bumps the stored launch counters.
        resetSessionId();
        // From here on, connectivity changes reach notify, which may flush cached events.
        NetworkManager.sharedInstance.addConnectionObserver(this);
    }

    static float getPerformanceSample() {
        boolean useTrackedTasks = FlipboardManager.instance.useTrackedTasks;
        return 1;
    }

    /**
     * A sample of 0 never sends and 1 always sends. Any other fraction is scaled to thousandths
     * and checked against the device udid, so the result depends on the device rather than on the
     * call.
     */
    public static boolean shouldSendPerformanceUsage() {
        float performanceSample = getPerformanceSample();
        if (performanceSample == 0) {
            return false;
        }
        if (performanceSample == 1) {
            return true;
        }
        String udid = FlipboardManager.instance.udid;
        // For example, a sample of 0.25 is passed as 250 out of 1000.
        return PseudoRandom.isInRange(0, udid, 1000, 1, (int) (performanceSample * 1000));
    }

    /**
     * Submit the time spent for a particular set of actions.
     */
    public static void submitPerformanceMetricDelay(UsageEvent.EventAction durationName, String methodName, long timeSpent) {
        // The event, and its Properties snapshot, is built only after sampling admits the call.
        if (shouldSendPerformanceUsage()) {
            UsageEvent event = new UsageEvent(durationName, UsageEvent.EventCategory.performance);
            event.set(UsageEvent.CommonEventData.type, methodName);
            event.set(UsageEvent.CommonEventData.time_spent, timeSpent);
            // Each timing event records a count of 1 together with the sample rate that admitted
            // it.
            event.set("sample_rate", getPerformanceSample());
            event.set("count", 1);
            event.submit();
        }
    }

    /**
     * Submit a count of times a particular event happened.
     */
    public static void submitPerformanceMetricCount(UsageEvent.EventAction eventName, String methodName, int count) {
        if (shouldSendPerformanceUsage()) {
            UsageEvent event = new UsageEvent(eventName, UsageEvent.EventCategory.performance);
            event.set(UsageEvent.CommonEventData.type, methodName);
            event.set("count", count);
            event.set("sample_rate", getPerformanceSample());
            event.submit();
        }
    }

    /**
     * Each call, whether from startup or from the timer, adds one to both launch counters and
     * builds the id as two-digit year, three-digit day of year and two-digit launch count.
     */
    public void resetSessionId() {
        SharedPreferences preferences = FlipboardManager.instance.preferences;
        Calendar calendar = Calendar.getInstance();
        int launches = preferences.getInt("launchCount", 0);
        int launchesThisVersion = preferences.getInt("currentVersionLaunchCount", 0);
        launches++;
        launchesThisVersion++;
        // apply() persists in the background, but the in-memory preferences hold the new counts at
        // once, so the next call reads them.
        preferences.edit().putInt("launchCount", launches).putInt("currentVersionLaunchCount", launchesThisVersion).apply();
        int year = calendar.get(Calendar.YEAR) % 100;
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // Only the last two digits of the total launch count are kept. For example, 203 becomes
        // 03, so ids on the same day repeat after 100 resets.
        launches %= 100;
        // For example, a year remainder of 7, day 45 and count 3 give "07-045-03".
        sessionId = Format.format("%02d-%03d-%02d", year, dayOfYear, launches);
    }

    @Override
    public String serialize(Object obj) {
        return JsonSerializationWrapper.toJson(obj);
    }

    @Override
    public void serialize(Object v, OutputStream out) {
        JsonSerializationWrapper.writeToStream(v, out);
    }

    @Override
    public List<HashMap> readValues(InputStream in) {
        List<HashMap> values = new LinkedList<HashMap>();
        JsonIterator<HashMap> it = JsonSerializationWrapper.iterateStream(in, HashMap.class);
        while (it.hasNext()) {
            HashMap v = it.next();
            if (v != null) {
                values.add(v);
            }
        }
        it.close();
        return values;
    }

    @Override
    public UsageEvent.ProductType getProductType() {
        return UsageEvent.ProductType.android;
    }

    public String getUDID() {
        return FlipboardManager.instance.udid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getUserId() {
        User user = FlipboardManager.instance.user;
        // Returns 0 when no user is signed in. Otherwise uid must be a decimal integer string, or
        // parseInt throws NumberFormatException.
        return user != null ? Integer.parseInt(user.uid) : 0;
    }

    public String getAppMode() {
        return FlipboardManager.instance.deviceType;
    }

    public String getActivatedVersion() {
        return FlipboardManager.instance.getInstalledVersion();
    }

    public String getRunningExperiments() {
        return Experiments.getExperiments();
    }

    @Override
    public boolean isChina() {
        return FlipboardManager.isChinaBuild;
    }

    @Override
    public String getContentGuideEdition() {
        // Returns an empty string rather than null when no edition is selected.
        return FlipboardManager.instance.currentEdition != null ? FlipboardManager.instance.currentEdition.locale
                : "";
    }

    @Override
    public String getUsageUrl() {
        ConfigSetting settings = FlipboardManager.instance.getSettings();
        // Uses the beta usage host when tracked tasks are enabled, and the regular host otherwise.
        return FlipboardManager.instance.useTrackedTasks ? settings.BetaUsageV2Host : settings.UsageV2Host;
    }

    @Override
    public String getNetworkOperatorName() {
        return ((TelephonyManager) FlipboardApplication.instance.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName();
    }

    @Override
    public String getNetwork() {
        // The checks run in order: unusable gives "none", Wi-Fi gives "wifi", and only then is the
        // cellular type mapped. Without a telephony manager the result stays "unknown".
        String name = "unknown";
        NetworkManager networkManager = NetworkManager.sharedInstance;
        if (!networkManager.isUsable()) {
            name = "none";
        } else if (networkManager.isOnWifi()) {
            name = "wifi";
        } else if (networkManager.telephonyManager != null) {
            // NETWORK_TYPE_UNKNOWN and any type not listed below keep the "unknown" default.
            switch (networkManager.telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    name = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    name = "cdma";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    name = "edge";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    name = "ehrpd";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    name = "evdo_0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    name = "evdo_a";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    name = "evdo_b";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    name = "gprs";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    name = "hsdpa";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    name = "hspa";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    name = "hspap";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    name = "hsupa";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    name = "iden";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    name = "lte";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    name = "umts";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    break;
            }
        }
        return name;
    }

    @Override
    public void notify(NetworkManager networkManager, Boolean data0, Boolean data1) {
        if (networkManager.canSendRequests()) {
            networkBecameAvailable();
        }
    }

    /**
     * Builds a crash_report event from the last section, item, URL and screen recorded in
     * crashInfo, plus the exception class name and the thread name.
     */
    public void exception(Thread thread, Throwable ex) {
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.crash_report, UsageEvent.EventCategory.general);
        event.set(UsageEvent.CommonEventData.section_id, FlipboardManager.instance.crashInfo.lastSectionId);
        event.set(UsageEvent.CommonEventData.item_id, FlipboardManager.instance.crashInfo.lastItemId);
        event.set(UsageEvent.CommonEventData.url, FlipboardManager.instance.crashInfo.lastItemSourceUrl);
        event.set(UsageEvent.CommonEventData.nav_from, FlipboardManager.instance.crashInfo.lastEnteredScreen);
        event.set(UsageEvent.CommonEventData.type, ex.getClass().getName());
        event.set(UsageEvent.CommonEventData.target_id, thread.getName());

        // The event is written to the cache file synchronously instead of being uploaded, and goes
        // out on the next network-available flush.
        addToCache(Collections.singletonList(event));
    }
}
