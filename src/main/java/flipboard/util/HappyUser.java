package flipboard.util;

import android.content.SharedPreferences;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.Locale;

/**
 * Tells whether the user is happy with the app, by the server's rules (ConfigSetting HappyUser*):
 * enough days, flips and detail views since the last crash, an edition in the user's own language,
 * and enough connected services. The counts are kept in the app's preferences.
 */
public class HappyUser {
    private static final String SINCE = "happy_user_since";
    private static final String FLIPS = "happy_user_flips";
    private static final String DETAIL_VIEWS = "happy_user_detail_views";

    private static SharedPreferences prefs() {
        return FlipboardManager.instance.preferences;
    }

    private static void increment(String key) {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** Starts counting from the first resume after an install. */
    public static void onAppResumed() {
        if (!prefs().contains(SINCE)) {
            prefs().edit().putLong(SINCE, System.currentTimeMillis()).apply();
        }
    }

    public static void incrementFlipCount() {
        increment(FLIPS);
    }

    public static void incrementDetailViewCount() {
        increment(DETAIL_VIEWS);
    }

    /** A crash starts the counts again. */
    public static void resetSinceLastCrash() {
        if (FlipboardManager.instance == null) {
            return; // a crash before the app has started: nothing counted yet
        }
        prefs().edit().putLong(SINCE, System.currentTimeMillis()).putInt(FLIPS, 0).putInt(DETAIL_VIEWS, 0).commit();
    }

    public static boolean isHappyUser() {
        FlipboardManager manager = FlipboardManager.instance;
        ConfigSetting config = manager.getSettings();
        SharedPreferences prefs = prefs();
        long days = (System.currentTimeMillis() - prefs.getLong(SINCE, System.currentTimeMillis())) / 86400000L;
        if (days < config.HappyUserMinimumDaysSinceLastCrash
                || prefs.getInt(FLIPS, 0) < config.HappyUserMinimumFlipsSinceLastCrash
                || prefs.getInt(DETAIL_VIEWS, 0) < config.HappyUserMinimumDetailViewsSinceLastCrash) {
            return false;
        }
        if (config.HappyUserHasOwnLocale && (manager.currentEdition == null || manager.currentEdition.language == null
                || !manager.currentEdition.language.startsWith(Locale.getDefault().getLanguage()))) {
            return false;
        }
        User user = manager.user;
        return user != null && user.accounts.size() >= config.HappyUserMinimumConnectedServices;
    }
}
