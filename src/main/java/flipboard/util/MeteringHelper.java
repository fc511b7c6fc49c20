/*
 * Counts metered articles read per service and decides whether an item opens fully, counts toward
 * the allowance, or is blocked. State lives in one SharedPreferences file per service id. That
 * file holds a read counter, the start time of the current period, and one timestamp per read
 * article keyed by its URL without the scheme. getAccessType and getMeteringFooter read the
 * counter through getItemsReadThisPeriod, which first resets it when the configured period has
 * passed. markArticleRead stores the mark and raises the counter. ensurePreferences must run
 * before any lookup in preferencesByService.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.json.JsonSerializable;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MeteringHelper {

    static Log log = Log.getLogger("metering");

    public enum AccessType {
        FULL,       // They've read this article before, their account for the metered service has full access, or the item isn't metered.
        COUNTED,   // They had enough remaining reads that this article should be full access (but will count toward their total)
        NONE,       // This article will be displayed as a roadblock.
    }

    public enum ExitPath {
        signIn,
        cancel,
        readArticle,
        subscribe,
    }

    public enum MeteringViewUsageType {
        roadblockPage,
        interstitialPage
    }

    /**
     * Null until the first ensurePreferences call, then filled lazily with one entry per service
     * id. Nothing synchronizes access to it.
     */
    public static Map<String, SharedPreferences> preferencesByService;

    /**
     * Removes the counter, the period start and every read mark of the service. commit writes
     * synchronously.
     */
    public static void clearPreferences(Context context, String serviceId) {
        ensurePreferences(context, serviceId);
        preferencesByService.get(serviceId).edit().clear().commit();
    }

    /**
     * @return null if no message should be displayed.
     */
    public static MeteringFooter getMeteringFooter(Context context, FeedItem item) {

        if (item.meteringEnabled) {
            ConfigService configService = item.getContentConfigService();

            if (configService != null) {
                Account account = FlipboardManager.instance.user.getAccount(configService.id);
                if (account == null || !account.hasFullAccess()) {
                    int itemsReadThisPeriod = getItemsReadThisPeriod(context, item.contentService);

                    // An item that hasn't been read before is counted as well.
                    ensurePreferences(context, item.contentService);
                    SharedPreferences preferences = preferencesByService.get(item.contentService);
                    String key = stripUrlScheme(item.sourceURL);
                    if (!preferences.contains(key)) {
                        // Counts the shown item in advance so the footer reflects reading it. With
                        // a maximum of 10 and 3 read, a new article shows (4, 10); an article
                        // already read shows (3, 10). Math.min keeps the first number from passing
                        // the maximum.
                        itemsReadThisPeriod++;
                    }

                    ConfigService statusConfigService = item.getContentConfigService();
                    if (statusConfigService != null) {
                        String footerText = getStatusMessage(statusConfigService);
                        // A count of 0 is possible when the item was read before but the counter
                        // has since been reset; no footer is returned then.
                        if (footerText != null && itemsReadThisPeriod > 0) {
                            footerText = Format.format(footerText, Math.min(itemsReadThisPeriod, configService.meteringMaxArticleCountPerSession), configService.meteringMaxArticleCountPerSession);
                            return new MeteringFooter(footerText);
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String getExplanation(ConfigService configService) {
        // A null time unit means "day", and any value other than "day" or "week" falls through to
        // the monthly string.
        if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
            return FlipboardManager.instance.getDynamicString("NYTMeteringRoadblockExplanationDay");
        } else if (configService.meteringTimeUnit.equals("week")) {
            return FlipboardManager.instance.getDynamicString("NYTMeteringRoadblockExplanationWeek");
        } else {
            return FlipboardManager.instance.getDynamicString("NYTMeteringRoadblockExplanationMonth");
        }
    }

    public static String getStatusMessage(ConfigService configService) {
        if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
            return FlipboardManager.instance.getDynamicString("NYTMeteringStatusDay");
        } else if (configService.meteringTimeUnit.equals("week")) {
            return FlipboardManager.instance.getDynamicString("NYTMeteringStatusWeek");
        } else {
            return FlipboardManager.instance.getDynamicString("NYTMeteringStatusMonth");
        }
    }
    public static MeteringHelper.AccessType getAccessType(Context context, FeedItem item) {
        AccessType accessType = AccessType.NONE;

        // A null item, an unmetered item, or any service other than the one hard-coded here gets
        // FULL access without touching the counter.
        if (item != null
                && item.meteringEnabled
                && item.contentService != null
                && item.contentService.equals("nytimes")) {
            Account account = FlipboardManager.instance.user.getAccount("nytimes");
            if (account == null || !account.hasFullAccess()) {

                ensurePreferences(context, item.contentService);

                ConfigService configService = FlipboardManager.instance.getConfigService(item.contentService);
                SharedPreferences preferences = preferencesByService.get(item.contentService);
                String itemKey = stripUrlScheme(item.sourceURL);

                if (preferences.contains(itemKey)) {
                    long timestamp = preferences.getLong(itemKey, -1);
                    long age = System.currentTimeMillis() - timestamp;
                    // The expiration time is configured in seconds, hence the conversion to
                    // milliseconds. Once a mark is older than that, the item is treated as unread
                    // again and may be COUNTED or blocked.
                    if (age > (configService.meteringReadArticleExpirationTime * 1000L)) {
                        // The read mark has expired, drop it
                        preferences.edit().remove(itemKey).apply();
                    } else {
                        accessType = AccessType.FULL;
                    }
                }

                // Read after the mark check. This call may reset an expired period before the
                // comparison below.
                int itemsReadThisPeriod = getItemsReadThisPeriod(context, item.contentService);

                // COUNTED only reports the state; the counter grows in markArticleRead. With a
                // maximum of 10, nine reads give COUNTED and ten give NONE.
                if (accessType == AccessType.NONE && itemsReadThisPeriod < configService.meteringMaxArticleCountPerSession) {
                    accessType = AccessType.COUNTED;
                }
            } else {
                // This account for the metered service has full access
                accessType = AccessType.FULL;
            }
        } else {
            // Not a metered item of this service, full access
            accessType = AccessType.FULL;
        }
        return accessType;
    }

    public static void markArticleRead(Context context, FeedItem item) {
        if (item.meteringEnabled && item.getContentConfigService() != null) {
            ensurePreferences(context, item.contentService);
            SharedPreferences preferences = preferencesByService.get(item.contentService);
            String key = stripUrlScheme(item.sourceURL);
            // Only the first read of a URL raises the counter, so rereading an article costs
            // nothing while its mark lasts. The count comes from getItemsReadThisPeriod, which may
            // first reset an elapsed period, so the new period starts at 1.
            if (!preferences.contains(key)) {
                int readCount = getItemsReadThisPeriod(context, item.contentService) + 1;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("items_read_this_period", readCount);

                long timestamp = System.currentTimeMillis();
                editor.putLong(key, timestamp);

                // Set only when absent, so a period begins with the first counted read after a
                // reset.
                if (!preferences.contains("start_of_period")) {
                    // Store the beginning timestamp for this service's period, so we know when it should expire.
                    editor.putLong("start_of_period", timestamp);
                }

                editor.apply();
            }
        }
    }

    private static void ensurePreferences(Context context, String serviceId) {
        if (preferencesByService == null) {
            preferencesByService = new HashMap<>(10);
        }
        if (!preferencesByService.containsKey(serviceId)) {
            // One private preferences file per service, named by appending the service id.
            SharedPreferences data = context.getSharedPreferences("shared_prefs_metering_" + serviceId, Context.MODE_PRIVATE);
            preferencesByService.put(serviceId, data);
        }
    }

    public static int getItemsReadThisPeriod(Context context, String serviceId) {
        ensurePreferences(context, serviceId);
        SharedPreferences preferences = preferencesByService.get(serviceId);

        // See if the expiration period has elapsed
        if (preferences.contains("start_of_period")) {
            long epoch = preferences.getLong("start_of_period", 0);
            ConfigService configService = FlipboardManager.instance.getConfigService(serviceId);

            Calendar epochCalendar = Calendar.getInstance();
            epochCalendar.setTimeInMillis(epoch);

            Calendar now = Calendar.getInstance();

            boolean resetCounter = false;
            int periodUnit;
            if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
                periodUnit = Calendar.DAY_OF_YEAR;
            } else if (configService.meteringTimeUnit.equals("week")) {
                periodUnit = Calendar.WEEK_OF_YEAR;
            } else {
                periodUnit = Calendar.MONTH;
            }

            // If more than the allotted time has elapsed...
            int unitsElapsed = now.get(periodUnit) - epochCalendar.get(periodUnit);
            if (unitsElapsed >= configService.meteringUnitsPerSession || now.get(Calendar.YEAR) > epochCalendar.get(Calendar.YEAR)) {
                resetCounter = true;
            }

            if (resetCounter) {
                // Clear the counter and the beginning of this period
                preferences.edit().remove("start_of_period").remove("items_read_this_period").apply();
            }
        }

        return preferences.getInt("items_read_this_period", 0);
    }


    private static String stripUrlScheme(String url) {
        String strippedUrl = null;
        if (url != null) {
            strippedUrl = url;
            int iColon = strippedUrl.indexOf(':');
            if (iColon > 0) {
                strippedUrl = strippedUrl.substring(iColon);
            }
        }
        return strippedUrl;
    }

    /**
     * Carries the formatted footer text returned by getMeteringFooter.
     */
    public static class MeteringFooter extends JsonSerializable {

        public final String meterMessage;

        public MeteringFooter(String statusMessage) {
            this.meterMessage = statusMessage;
        }
    }
}
