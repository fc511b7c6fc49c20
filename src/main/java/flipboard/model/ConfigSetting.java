/*
 * Holds app-wide configuration as a JSON-serializable object whose public fields are named after
 * setting keys. The field initializers supply defaults that stand until a field is assigned. Only
 * getWebViewRefererString post-processes a value, and GeoCountryCode is the value type for the
 * entries of geoCountryCode.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConfigSetting extends JsonSerializable {

    public boolean allowMetaDataRequestForSections = true;
    public int FeedFetchInitialItemCount = 10;
    public int FeedFetchLoadMoreItemCount = 20;
    public int MaxSavedItemCount = 30;
    public float MarkLastPageReadDelay;
    public int FeedFetchLoadMorePagesFromEndCount = 10;
    public List<String> SystemFontLanguages;
    public boolean EnableAuthorizationCodeCapture = false;
    public boolean EnableHelpshift = true;
    public int ShortenedURLCharacterCount;
    public String TermsOfUseURLString = "";
    public String PrivacyPolicyURLString = "";
    public String HelpURLString;
    public boolean DisableMagazineLikes = true;
    public int FirstFlipsPerDayLimit = 2;
    public float AlsoFlippedUserSampleSize = 0.2f;
    public String FacebookSingleSignOnReadPermissions = "read_stream,user_photos,friends_photos,user_likes,user_groups,read_friendlists,email";
    public String FacebookSingleSignOnPublishPermissions = "publish_stream,manage_pages";
    /**
     * Arrays.asList gives a fixed-size list, so adding to or removing from this default throws
     * UnsupportedOperationException; assign a new list instead.
     */
    public List<String> PhotoSaveDomainBlacklist = Arrays.asList("www.500px.com");
    public String UsageHost;
    public String UsageV2Host = "https://ue.example/usage";
    public String BetaUsageV2Host = "https://ue-test.example/usage";
    public boolean NotificationsEnabled = true;
    public long MagazineFetchInterval = 0L;
    public String GoogleNotificationSenderID = String.valueOf("YOUR_GCM_SENDER_ID");
    public int DaydreamFeedFetchInterval = 600;
    public int DaydreamFeedFetchIntervalMax = 7200;
    public String WebViewRefererString;
    public boolean GoogleReaderDisabled;
    public String FeedTemplateHTMLURLString;
    public int FeedFetchLibraryTimeoutInterval = 100;
    public String FlipboardCDNHost;
    /**
     * Maps string keys to GeoCountryCode entries, each of which carries one FlipboardCDNPrefix
     * string.
     */
    public Map<String, GeoCountryCode> geoCountryCode;
    public boolean useHideOnCoverForWidget;
    public boolean LogStartFlipTime = true;
    public float PerformanceUsageSample = 1.0f;
    public List<String> PushNotificationSettings;
    public FLObject PushNotificationSettingsDefaults;
    public long PauseNetworkAfterBackgroundedDelay = 60;
    /**
     * Initialized from the field above, which Java sets first because initializers run in textual
     * order, so both start at 60. A later assignment to PauseNetworkAfterBackgroundedDelay does
     * not carry over to this field, and moving this line above its source would be an illegal
     * forward reference.
     */
    public long PauseNetworkAfterBackgroundedDelayWifi = PauseNetworkAfterBackgroundedDelay;
    public List<String> TopicCountryCodes;
    public List<String> TopicLocales;
    public List<String> TopicLanguageCodes;
    public boolean DisplayRateMeOnlyIfHappyUser = true;
    public int HappyUserMinimumDaysSinceLastCrash = 7;
    public int HappyUserMinimumFlipsSinceLastCrash = 70;
    public int HappyUserMinimumDetailViewsSinceLastCrash = 2;
    public boolean HappyUserHasOwnLocale = true;
    public int HappyUserMinimumConnectedServices = 0;
    public int ActiveUserMinimumAppUsesPeriod = 7;
    public int ActiveUserMinimumAppUsesLastPeriod = 4;
    public int ActiveUserMinimumMagazineCount = 1;
    public boolean ActiveUserHasAccount = true;
    public boolean TwitterSSOEnabled;
    public float MinTimeToDisplayRateMeAfterRateLater;
    public int MinLaunchesToDisplayRateMe;
    public boolean FirstRunNotificationEnabled = false;
    /**
     * The L suffix makes these products long: the initial delay is 24 * 3600 = 86400 and the
     * repeat delay is 4 * 24 * 3600 = 345600.
     */
    public long FirstRunNotificationInitialDelay = 24 * 3600L;
    public long FirstRunNotificationRepeatDelay = 4 * 24 * 3600L;
    public int FirstRunNotificationMaxTimes = 3;
    public int RefetchSectionsAndConfigJSONBackgroundDuration;
    public int SavedSectionStateValidTime = 300;
    public long NotificationIdRefreshOnServerInterval;
    public String AccountHelpURLString;
    public boolean WidgetLogoHintEnabled = false;
    public String AppLatestVersion;
    public String AppMinimumVersion;
    public String AppDownloadURL;
    public String AppDownloadURLChina;
    public boolean forceUpgradeHiddenLauncherIconBuild;
    public int forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount;
    public boolean DisablePeerToPeerSharing;
    public boolean ModifyUserAgentForTabletServiceLogin = true;
    public String NYTSubscribeLinkKindle = "http://www.amazon.com/gp/mas/dl/android?p=com.nytimes.android&ref=mas_pm_The_New_York_Times";
    public float MinTimeToDisplayRateMe;
    public int MaxUpdateAlerts;
    public float UsageSessionRefreshInterval;
    public int MinLaunchesToDisplayUpdate;
    public boolean AllowBitmapRegionDecoder = false;
    public boolean RecycleBitmapRegionDecoder = false;
    public boolean MagazineEnabled = true;
    public int MaxNumberEmailsPerLookupRequest = 100;
    public int MinimumTopicPickerCount = 5;
    /**
     * 30 * 60 evaluates to 1800.
     */
    public long AutomaticReloadMinimumTimeIntervalAway = 30 * 60;
    public int MaxFlipHintToastTimes = 3;
    public List<ConditionalSection> ConditionalFirstLaunchSections;
    /**
     * The three network timeouts share the default of 40, but each is set independently.
     */
    public long NetworkConnectionTimeoutSeconds = 40;
    public long NetworkReadTimeoutSeconds = 40;
    public long NetworkWriteTimeoutSeconds = 40;
    public boolean UseCallToActionOnFacebookNativeAds = true;

    public String getWebViewRefererString() {
        // Turns "%@" placeholders into "%s" for String.format and returns an empty string when no
        // referer is set, so callers never get null; for example, "App %@" becomes "App %s".
        return WebViewRefererString != null ? WebViewRefererString.replace("%@", "%s") : "";
    }

    /**
     * Static nested class, so it can be created without a ConfigSetting instance; it holds one
     * string for each entry of geoCountryCode.
     */
    public static class GeoCountryCode extends JsonSerializable {
        public String FlipboardCDNPrefix;
    }
}
