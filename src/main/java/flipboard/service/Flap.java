/*
 * Central client for the server API, constructed only as part of FlipboardManager. It holds the
 * server and ad server base URLs, device and version details, and a list of pending update
 * requests. Its methods create request objects and pass them their arguments. Those requests call
 * back into buildUrl, buildAdUrl or buildStaticUrl, which all end in appendParams, and then run
 * through requestAndNotify or performRequest on the shared NetworkManager. A preference listener
 * keeps the base URLs current. Device info, version strings and advertising parameters are
 * computed on first use and cached.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.FLPreferenceFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.UserInfo;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class Flap {
    public static final Log log = Log.getLogger("flap");
    public static final ThreadPoolExecutor networkExecutor = AndroidUtil.createThreadPool("Network");
    public final String deviceType;
    public final FlipboardManager flipboardManager;
    public String flapId;
    protected boolean audioEnabled;
    final Context context;
    /**
     * Pending update requests; cancelUpdates removes entries while holding this list's lock.
     */
    final List<Flap$UpdateRequest> updateRequests;
    /**
     * The preference listener replaces this when server_baseurl changes, so later buildUrl calls
     * use the new server.
     */
    String baseUrl;
    /**
     * Stays null until buildAdUrl first reads it from preferences or the listener sees
     * adserver_baseurl change.
     */
    String adServerBaseUrl;
    private String deviceInfo;
    private String versionWithBuild;
    private String versionName;
    private String deviceModel;
    /**
     * Cached advertising query suffix; stays null until an id lookup succeeds.
     */
    private String advertisingParams;
    /**
     * Counts failed advertising id lookups; buildAdUrl stops trying once this reaches three.
     */
    private int adIdFailureCount;
    private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;

    /**
     * Runs the request with cookies included, the same as the two-argument form with omitCookies
     * false.
     */
    static Response performRequest(Request request) throws IOException {
        return executeRequest(request, false);
    }

    static Response performRequest(Request request, boolean omitCookies) throws IOException {
        return executeRequest(request, omitCookies);
    }

    /**
     * Builds the URL for one of the names in staticFileNames; any other name throws
     * IllegalArgumentException before anything is built. A null user is sent as userid 0. For
     * contentGuide.json, the lang and locale values come from the content_guide_language and
     * content_guide_locale preferences when those are set, instead of from the device locale.
     * Extra params follow the rules of appendParams.
     */
    static String buildStaticUrl(Flap flap, String fileName, User user, Object[] params) {
        if (!staticFileNames.contains(fileName)) {
            throw new IllegalArgumentException("flap static files must be one of Flap.{SECTIONS,SERVICES,CONFIG,POPULAR_SEARCHES}_JSON");
        }
        StringBuilder buf = new StringBuilder(128);
        buf.append(flap.baseUrl);
        buf.append("/v1/static/");
        buf.append(fileName);
        String userID = String.valueOf(user == null ? 0 : user.uid);
        SharedPreferences prefs = flap.flipboardManager.preferences;
        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();
        String localeString = loc.toString();
        String serviceLocale = toServiceLocale(lang, localeString);
        String cgLocale = prefs.getString("content_guide_locale", localeString);
        if ("contentGuide.json".equals(fileName)) {
            serviceLocale = prefs.getString("content_guide_language", serviceLocale);
            localeString = cgLocale;
        }
        // Screen size is printed with one decimal place, e.g. 7.0. Device info is URL-encoded
        // because it contains manufacturer and model text.
        buf.append(Format.format("?ver=%s&userid=%s&udid=%s&tuuid=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s",
                flap.getVersionWithBuild(), userID, flap.flipboardManager.udid, flap.flipboardManager.tuuid, HttpUtil.urlEncode(flap.getDeviceInfo()), serviceLocale, localeString, FlipboardApplication.instance.getScreenSize(), cgLocale));
        if (FlipboardManager.isBundledBuild) {
            buf.append("&bundled=true");
        }
        return flap.appendParams(buf, params);
    }

    /**
     * fetchAndNotify and loadAndNotify both delegate to requestAndNotify and behave the same.
     */
    static void fetchAndNotify(Flap$TypedResultObserver<FLObject> observer, String uri) {
        requestAndNotify(observer, uri);
    }

    static void loadAndNotify(Flap$TypedResultObserver<FLObject> observer, String uri) {
        requestAndNotify(observer, uri);
    }

    /**
     * The cast means Flap may only be constructed as part of a FlipboardManager; otherwise it
     * throws ClassCastException. deviceType is apad in TV mode and aphone otherwise.
     */
    Flap(Context context) {
        flipboardManager = (FlipboardManager) this;
        updateRequests = new ArrayList<>();

        this.context = context;
        deviceType = FlipboardApplication.instance.tvMode ? "apad" : "aphone";

        SharedPreferences preferences = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        baseUrl = preferences.getString("server_baseurl", FLPreferenceFragment.defaultServerUrl);
        audioEnabled = preferences.getBoolean("enable_audio", true);

        // kept in a field: SharedPreferences holds its listeners weakly
        preferences.registerOnSharedPreferenceChangeListener(preferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                // Only the two base URL keys are handled. The adServerBaseUrl set here is the
                // value buildAdUrl reads, so it stops reading that URL from preferences itself.
                if (key.equals("server_baseurl")) {
                    baseUrl = preferences.getString("server_baseurl", FLPreferenceFragment.defaultServerUrl);
                } else if (key.equals("adserver_baseurl")) {
                    adServerBaseUrl = preferences.getString("adserver_baseurl", FLPreferenceFragment.defaultAdServerUrl());
                }
            }
        });
    }

    /**
     * Built once and cached; e.g. a phone on SDK 28 gives aphone-<manufacturer>-<model>-28.
     */
    public final String getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = Format.format("%s-%s-%s-%s", deviceType, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
        }
        return deviceInfo;
    }

    /**
     * Returns versionName cut at its first space, plus a dot and the versionCode; e.g. name 4.2.1
     * beta with code 4210 gives 4.2.1.4210. The result is cached. When package info cannot be
     * read, a fixed fallback is returned without caching, so the lookup runs again on the next
     * call.
     */
    public final String getVersionWithBuild() {
        if (versionWithBuild == null) {
            PackageInfo packageInfo = null;

            try {
                packageInfo = this.context.getPackageManager().getPackageInfo(
                        this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.mainLog.warn(e);
            }

            if (packageInfo == null) {
                String versionName = "1.8.4.0";
                Log.mainLog.warn("unable to build version number. defaulting to %s", versionName);
                return versionName;
            }

            String version = packageInfo.versionName;

            int pos = version.indexOf(' ');
            // pos > 0 keeps the whole name when it has no space, and also when it starts with one.
            if (pos > 0) {
                version = version.substring(0, pos);
            }

            versionWithBuild = version + "." + packageInfo.versionCode;
        }
        return versionWithBuild;
    }

    /**
     * Same lookup and space trimming as getVersionWithBuild, but without the versionCode; the
     * fallback is likewise not cached.
     */
    public final String getVersionName() {
        if (versionName == null) {
            PackageInfo packageInfo = null;

            try {
                packageInfo = this.context.getPackageManager().getPackageInfo(
                        this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.mainLog.warn(e);
            }

            if (packageInfo == null) {
                String versionNumber = "1.8.4.0";
                Log.mainLog.warn("unable to build version number. defaulting to %s", versionNumber);
                return versionNumber;
            }

            String version = packageInfo.versionName;

            int pos = version.indexOf(' ');
            if (pos > 0) {
                version = version.substring(0, pos);
            }

            versionName = version;
        }
        return versionName;
    }

    /**
     * A null user throws instead of building a request.
     */
    public final Flap$UpdateRequest createUpdateRequest(User user, boolean enqueue) {
        if (user == null) {
            throw new IllegalArgumentException("null user is not supported!");
        }
        return new Flap$UpdateRequest(this, user, enqueue);
    }

    /**
     * A null from is replaced by a fixed default before the request is filled in. The observer is
     * assigned before enqueue because AccountRequest.perform asserts it is set.
     */
    public Flap$CreateAccountRequest createAccount(User user, String username, String password, String email, String name, String avatar, String from, Flap$AccountRequestObserver observer) {
        if (from == null) {
            from = "flipboard";
        }

        Flap$CreateAccountRequest request = new Flap$CreateAccountRequest(this, user);
        request.observer = observer;
        request.username = username;
        request.password = password;
        request.email = email;
        request.realName = name;
        request.image = avatar;
        request.from = from;
        request.enqueue();
        return request;
    }

    /**
     * Uses the manager's current user and passes null as the third login argument.
     */
    public final Flap$LoginOrCreateRequestWithServiceWithTokenRequest loginWithToken(String service, String accessToken, Flap$TypedResultObserver<UserInfo> observer) {
        return new Flap$LoginOrCreateRequestWithServiceWithTokenRequest(this, flipboardManager.user)
                .login(service, accessToken, null, "/v1/flipboard/loginWithToken", observer);
    }

    /**
     * page is set only when seeMoreKey is given, so it is ignored for a first search. requestTime
     * is stamped just before enqueue.
     */
    public final Flap$SearchRequest createSearchRequest(User user, String query, Flap$SearchType searchType, Flap$SearchObserver observer, String seeMoreKey, int page) {
        Flap$SearchRequest request = new Flap$SearchRequest(this, user);
        request.query = query;
        request.searchType = searchType;
        request.observer = observer;
        if (seeMoreKey != null) {
            request.seeMoreKey = seeMoreKey;
            request.page = page;
        }
        request.requestTime = System.currentTimeMillis();
        request.enqueue();
        return request;
    }

    public final void replyToItem(CommentaryResult.CommentType commentType, User currentUser, Section section, FeedItem item, String message, ServiceReloginObserver observer) {
        new Flap$ReplyRequest(this, commentType, currentUser, section, item).reply(message, observer);
    }

    /**
     * Wraps the social id in an otherwise empty FeedItem and replies with no section.
     */
    public final void replyToSocialId(CommentaryResult.CommentType type, User currentUser, String socialId, String message, ServiceReloginObserver observer) {
        FeedItem item = new FeedItem();
        item.flipboardSocialId = socialId;
        replyToItem(type, currentUser, null, item, message, observer);
    }

    public final void removeReply(FeedItem item, String
            commentaryId, Flap$TypedResultObserver<FLObject> observer) {
        new Flap$ReplyRemoveRequest(this, FlipboardManager.instance.user, item, commentaryId).start(observer);
    }

    public final Flap$CommentaryRequest requestCommentary(User
                                                             currentUser, List<String> sourceURLs, Flap$CommentaryObserver observer) {
        return new Flap$CommentaryRequest(this, currentUser).submit(sourceURLs, "/v1/social/commentary", null, observer);
    }

    public final Flap$CommentaryRequest requestComments(User currentUser, List<String> oids, String page, Flap$CommentaryObserver observer) {
        return new Flap$CommentaryRequest(this, currentUser).submit(oids, "/v1/social/comments", page, observer);
    }

    public void compose(String url, String text, String selectedVia, List<String> toidList, String sectionIdentifier, Section section, ServiceReloginObserver reloginObserver) {
        new Flap$ComposeRequest(this, FlipboardManager.instance.user, url, section)
                .compose(text, selectedVia, toidList, sectionIdentifier, reloginObserver);
    }

    public final Flap$LengthenUrlRequest lengthenUrl(User currentUser, String url, Flap$TypedResultObserver<FLObject> observer) {
        return new Flap$LengthenUrlRequest(this, currentUser).lengthen(url, observer);
    }

    public final void requestSubsections(User currentUser, ConfigService service, String sectionIDs, Flap$SectionListObserver observer) {
        new Flap$SectionListRequest(this, currentUser).fetchSectionList(service.subsectionMethodName, sectionIDs, observer);
    }

    public final Flap$ShareListRequest requestShareList(User currentUser, ConfigService service, Flap$SectionListObserver observer) {
        return new Flap$ShareListRequest(this, currentUser).fetch(service, observer);
    }

    /**
     * An empty collection sends nothing, and the observer is then never notified.
     */
    public final void markItemsRead(User user, String sectionIdentifier, Collection<FeedItem> items, Flap$TypedResultObserver<FLObject> observer) {
        if (items.size() > 0) {
            new Flap$ReadRequest(this, user).markRead(sectionIdentifier, null, items, observer);
        }
    }

    //标记内容异常 (举报) 实际请求
    public final void flagItem(User currentUser, Section section, FeedItem item, Commentary commentary,
                               String what, Flap$TypedResultObserver<FLObject> observer) {

        // The item's own section id is used first. Otherwise section.tocSection.remoteid is read,
        // so section must be non-null when the item has no id of its own.
        String sectionId = item.getSectionIdToReportWhenFlagged();
        if (sectionId == null) {
            sectionId = section.tocSection.remoteid;
        }

        String commentId = null;
        if (commentary != null) {
            commentId = commentary.id;
        }
        String url = null;
        if (item.sourceURL != null) {
            url = item.sourceURL;
        }

        new Flap$FlagRequest(this, currentUser).flag(sectionId, item.getSocialId(), commentId, url, what, observer);
    }

    // flipboard, 圈子相关, 移动圈子
    public final Flap$MoveMagazineRequest moveMagazine(User currentUser, String socialId, String sectionIdentifier, Flap$TypedResultObserver<FLObject> observer) {
        return new Flap$MoveMagazineRequest(this, currentUser).moveMagazine(socialId, sectionIdentifier, observer);
    }

    /**
     * Every request this class runs goes through the shared NetworkManager, and omitCookies is
     * passed through unchanged.
     */
    private static Response executeRequest(Request request, boolean omitCookies) throws IOException {
        return NetworkManager.sharedInstance.executeRequest(request, omitCookies);
    }

    /**
     * Cancels and removes every pending update request for this user. Users are compared by
     * reference, not with equals.
     */
    public final void cancelUpdates(User user) {
        if (updateRequests.size() > 0) {
            Object[] logArgs = new Object[2];
            logArgs[0] = user;
            logArgs[1] = updateRequests.size();
            synchronized (updateRequests) {
                // Walking from the end keeps the indexes of unvisited entries valid when remove
                // shifts later entries down.
                for (int i = updateRequests.size() - 1; i >= 0; i--) {
                    Flap$UpdateRequest request = updateRequests.get(i);
                    if (request.user == user) {
                        updateRequests.remove(i);
                        logArgs = new Object[1];
                        logArgs[0] = request;
                        request.cancel();
                    }
                }
            }
        }
    }

    // Chinese locales map to zh-Hant (zh_TW, zh_HK) or zh-Hans; all others use the plain language.
    public static String toServiceLocale(String language, String locale) {
        // e.g. zh_HK gives zh-Hant, zh_CN or zh_SG gives zh-Hans, and en_US with language en gives
        // en.
        if (locale.startsWith("zh")) {
            if (locale.equals("zh_TW") || locale.equals("zh_HK")) {
                return "zh-Hant";
            }
            return "zh-Hans";
        }
        return language;
    }

    /**
     * Whitelist checked by buildStaticUrl and isStaticFileName. Arrays.asList makes the list
     * fixed-size, so add and remove throw.
     */
    final static List<String> staticFileNames = Arrays.asList(
            "contentGuide.json",
            "services.json",
            "config.json",
            "dynamicStrings.json",
            "popularSearches.json",
            "hints.json",
            "externalLibraryFeeds.json",
            "apiClients.json",
            "firstLaunchFeedDirect.json");

    public static boolean isStaticFileName(String name) {
        return staticFileNames.contains(name);
    }

    /**
     * Builds an API URL as baseUrl, then path, then a slash and the uid, followed by the common
     * query. A null user puts 0 in both the path and userid. e.g. path /v1/social/activity with
     * uid 42 gives baseUrl/v1/social/activity/42?userid=42&... The query is already open, so
     * appendParams can start each extra pair with an ampersand.
     */
    public final String buildUrl(String path, User user, Object... params) {
        SharedPreferences prefs = flipboardManager.preferences;
        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();
        String localeString = loc.toString();
        String cgLocale = prefs.getString("content_guide_locale", localeString);
        String serviceLocale = toServiceLocale(lang, localeString);
        StringBuilder buf = new StringBuilder(128).append(baseUrl).append(path).append('/');
        String userID = String.valueOf(user == null ? 0 : user.uid);
        return appendParams(buf.append(userID).append(Format.format("?userid=%s&udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s",
                userID, flipboardManager.udid, flipboardManager.tuuid, this.getVersionWithBuild(), HttpUtil.urlEncode(this.getDeviceInfo()), serviceLocale, localeString, FlipboardApplication.instance.getScreenSize(), cgLocale)), params);
    }

    // Params come as key/value pairs; a Boolean before a pair decides whether that pair is included.
    private String appendParams(StringBuilder buf, Object... params) {
        // Example: (true, a, 1, false, b, 2, c, null) appends only &a=1. The false guard skips b
        // and its value, and c is dropped because its value is null. params must follow this
        // layout, or reading past its end throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; ) {
            Object key = params[i++];
            if (key instanceof Boolean) {
                if (Boolean.FALSE.equals(key)) {
                    // Skips the guarded key together with its value.
                    i += 2;
                    continue;
                }

                key = params[i++];
            }

            Object value = params[i++];
            if (value != null) {
                // Arrays and lists repeat the key once per element. Keys are appended as given,
                // while values are URL-encoded.
                if (value instanceof Object[]) {
                    for (Object o : (Object[]) value) {
                        buf.append("&").append(key).append('=').append(HttpUtil.urlEncode(o.toString()));
                    }
                } else if (value instanceof List) {
                    for (Object o : (List<?>) value) {
                        buf.append("&").append(key).append('=').append(HttpUtil.urlEncode(o.toString()));
                    }
                } else {
                    buf.append("&").append(key).append('=').append(HttpUtil.urlEncode(value.toString()));
                }
            }
        }
        // These flags follow the caller's params on every URL built through this method.
        if (flipboardManager.useTrackedTasks) {
            buf.append("&flipster=1");
        }

        if (FlipboardManager.isChinaBuild) {
            buf.append("&variant=china");
        }

        return buf.toString();
    }

    /**
     * Sends a GET for uri and notifies the observer once on each path. Success comes only from a
     * 200 whose JSON has success true. Every other case is a failure carrying the HTTP message,
     * the server's errormessage, a null-parse note or the exception text.
     */
    static void requestAndNotify(Flap$TypedResultObserver<FLObject> observer, String uri) {
        try {
            Response response = executeRequest(NetworkManager.sharedInstance.newRequestBuilder().url(uri).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            try {
                if (response.code() != 200) {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                    return;
                }
                FLObject value = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), FLObject.class);

                if (value != null) {
                    if (value.getBoolean("success")) {
                        observer.notifySuccess(value);
                    } else {
                        observer.notifyFailure(value.getString("errormessage"));
                    }
                    return;
                }
                observer.notifyFailure("Unexpected null response for: " + uri);
            } finally {
                // Once a response exists, this closes its body on every path, including the early
                // returns.
                response.body().close();
            }
        } catch (NetworkManager$BaseException e) {
            observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            log.error(e);
            observer.notifyFailure("unexpected exception: " + e);
        }
    }

    /**
     * Builds an ad server URL. user must be non-null because its uid is read directly.
     * adServerBaseUrl and deviceModel are filled on first use and reused afterwards.
     */
    public final String buildAdUrl(String path, User user, Object... params) {
        StringBuilder buf = new StringBuilder(128);
        if (adServerBaseUrl == null) {
            adServerBaseUrl = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("adserver_baseurl", FLPreferenceFragment.defaultAdServerUrl());
        }
        buf = buf.append(adServerBaseUrl);
        buf = buf.append(path);
        buf = buf.append(Format.format("?device=%s&user_id=%s&model=%s&ver=%s", HttpUtil.urlEncode(getDeviceInfo()), user.uid, HttpUtil.urlEncode(deviceModel == null ? (deviceModel = Format.format("%s-%s", Build.MANUFACTURER, Build.MODEL)) : deviceModel), HttpUtil.urlEncode(getVersionWithBuild())));
        // When the disable_ad_budgeting preference is unset, a boolean resource supplies the
        // default.
        if (flipboardManager.preferences.getBoolean("disable_ad_budgeting", flipboardManager.appContext.getResources().getBoolean(R.bool.disable_ad_budging_default))) {
            buf.append("&disable_budgeting=true");
        }
        // The advertising id is looked up at most three times before giving up.
        if (!BundledHomeFeedOnboarding.shouldTakeNewUserIntoHomeFeed() && advertisingParams == null && adIdFailureCount < 3) {
            try {
                // getAdvertisingIdInfo blocks and throws when called on the main thread. Any
                // exception counts toward the three attempts. A success is cached, so later URLs
                // skip the lookup.
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingParams = Format.format("&advertising_id=%s&limit_ad_tracking=%s", advertisingIdInfo.getId(), advertisingIdInfo.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                Log.mainLog.warn(e);
                adIdFailureCount++;
            }
        }
        // The cached suffix is appended whenever present, even on calls where the lookup condition
        // above is false.
        if (advertisingParams != null) {
            buf.append(advertisingParams);
        }
        // Caller params and the shared flags follow the same rules as in buildUrl.
        return appendParams(buf, params);
    }
}
