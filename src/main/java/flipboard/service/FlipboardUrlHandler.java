/*
 * Turns an incoming intent or link into an in-app screen. onCreate first works out where the
 * launch came from: a notification, an sstream link, a link with a from parameter, or anything
 * else. It records that in a usage bundle and in FlipboardManager.instance.appEnterNavFrom, passes
 * the URI to handleUrl and finishes at once. handleUrl tests intent actions first, then the shape
 * of the URI: a missing host opens the launch screen, sstream storyitem links open one item, web
 * hosts are resolved or lengthened, and flipboard-scheme links are dispatched on their host name.
 * It returns a boolean chosen per branch and may call itself again on a nested link.
 */
package flipboard.service;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FlipboardFragmentActivity;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardAuthenticatorFragment;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gcm.FlipboardGCMIntentService;
import flipboard.gui.FLToast;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.model.FLObject;
import flipboard.remoteservice.FLFeedItemContentProvider$ContentType;
import flipboard.remoteservice.RemoteServiceUtil;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent.AppEnterNavFrom;
import flipboard.usage.UsageEvent.CommonEventData;
import flipboard.usage.UsageEvent.EventAction;
import flipboard.usage.UsageEvent.EventCategory;
import flipboard.usage.UsageEvent.FollowFrom;
import flipboard.usage.UsageEvent.ProductType;
import flipboard.util.ActivityUtil;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.Log;

import java.util.Locale;

/**
 * Launched activity for Flipboard URLs. Serves as a switchboard.
 */
public class FlipboardUrlHandler extends FlipboardFragmentActivity {
    private static Log log = Log.getLogger("urlhandler");

    /**
     * Partner name compared case-insensitively with the apiPartner intent extra in the showsection
     * branch; a match together with apiVersion 2 marks the section intent as a partner launch.
     */
    private static String samsungPartner = "samsung";

    /**
     * The source checks run in a fixed order: a notification bundle wins even if the intent also
     * has a URI, and the sstream scheme wins over a from query parameter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May be null, for example when a notification or a plain action intent starts this
        // activity; every later URI check guards against that.
        Uri uri = getIntent().getData();
        Bundle usageExtras = new Bundle();
        final Context context = this;

        // The presence of this extra alone marks the launch as coming from a notification.
        Bundle push_notification_usage = getIntent().getBundleExtra("extra_notification_usage");
        if (push_notification_usage != null) {
            UsageEvent event;
            // Reminder notifications log a first-launch click event, and all other notifications
            // log a push-message event.
            if (push_notification_usage.getBoolean("extra_submit_reminder_notification_usage", false)) {
                event = new UsageEvent(EventAction.click_notification, EventCategory.firstlaunch);
                event.set(CommonEventData.type, "reminder");
            } else {
                event = new UsageEvent(EventAction.system_notification, EventCategory.push_message);
                event.set(CommonEventData.method, "clicked");
                // Every key of the notification bundle is copied onto the event, so the event's
                // fields depend on what the notification stored.
                for (String key : push_notification_usage.keySet()) {
                    event.set(key, push_notification_usage.get(key));
                }
                // timeReceived is in milliseconds, and a missing or zero value skips time_spent.
                // For example, received at 1,000,000 and opened at 1,045,000 gives a time_spent of
                // 45,000.
                long timeReceived = push_notification_usage.getLong("timeReceived", 0);
                if (timeReceived > 0) {
                    long now = System.currentTimeMillis();
                    event.set(CommonEventData.time_spent, now - timeReceived);
                }
            }
            event.submit();

            usageExtras.putString("source", "pushNotification");
            FlipboardManager.instance.appEnterNavFrom = AppEnterNavFrom.push_notification;

            // remove the notification
            FlipboardGCMIntentService.clearNotification(this, getIntent().getIntExtra("extra_notification_id", -1));

        } else if (uri != null && uri.getScheme() != null && uri.getScheme().equals("sstream")) {
            // This scheme test is exact and case-sensitive, unlike the flipboard scheme test in
            // handleUrl.
            usageExtras.putString("source", "sstream");
            FlipboardManager.instance.appEnterNavFrom = AppEnterNavFrom.sstream;
        } else if (uri != null && uri.getQueryParameter("from") != null) {
            // The from value is stored verbatim as the source, and the entry point is recorded as
            // the data library.
            usageExtras.putString("source", uri.getQueryParameter("from"));
            FlipboardManager.instance.appEnterNavFrom = AppEnterNavFrom.flipboard_data_lib;
        } else {
            // tracking
            usageExtras.putString("source", "flipitLink");
            // A referrer is recorded only on this fallback path; the other sources ignore it.
            if (uri != null) {
                String referrer = uri.getQueryParameter("referrer");
                if (referrer != null) {
                    usageExtras.putString("referrer", referrer);
                }
            }
            FlipboardManager.instance.appEnterNavFrom = AppEnterNavFrom.web;
        }

        // Passes this activity as the context, so branches that cast the context to an Activity or
        // to FlipboardUrlHandler receive one here.
        handleUrl(context, uri, usageExtras, getIntent());

        // Closes straight after dispatch; this activity only routes and has no screen of its own.
        finish();
    }

    /**
     * Can be called with any Context, but the search-action branch casts the context to
     * FlipboardUrlHandler, so it needs that type. intent may be null. uri may be null only if an
     * intent-action branch or the empty-host branch handles the call first. Later branches read
     * uri.getScheme() and uri.getPath() without null checks.
     */
    public static boolean handleUrl(final Context context, Uri uri, final Bundle usageExtra, final Intent intent) {
        User user = FlipboardManager.instance.user;
        if (user != null) {
            // The user id is logged through Log.maskSuffix with 5 rather than in full.
            Log.logApi(Log.Level.DEBUG, "Handle url, app user id is %s, url is %s", Log.maskSuffix(5, user.uid), uri);
        }
        // Platform search action: it opens search when first run is done, and otherwise shows a
        // not-ready toast and goes to the launch screen.
        if (intent != null && "com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
            if (!LaunchActivity.shouldShowFirstRun()) {
                String searchQuery = intent.getStringExtra("query");
                ActivityUtil.openSearch((FlipboardUrlHandler) context, searchQuery);
            } else {
                FLToast.makeText(context, Format.format(context.getString(R.string.not_yet_ready), context.getString(R.string.update_our_app_to_search)), FLToast.LENGTH_SHORT).show();
                Intent launchIntent = new Intent(context, LaunchActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing LaunchActivity forward instead of
                // stacking a new copy.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(launchIntent);
            }
            return true;
        } else if (intent != null && Intent.ACTION_MANAGE_NETWORK_USAGE.equals(intent.getAction())) {
            // Opens settings section 0 at the pref_reduce_data preference.
            ActivityUtil.showSettingsSection(context, 0, "pref_reduce_data");
            return true;
        } else if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction()) &&
                intent.hasCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
            // A main-action intent in the notification-preferences category opens settings section
            // 1.
            ActivityUtil.openSettingsSection(context, 1);
            return true;
        } else if (uri == null || uri.getHost() == null || uri.getHost().length() == 0) {
            // A null URI or an empty host just opens the app. NEW_TASK allows the start from a
            // non-activity context, and CLEAR_TOP drops screens above an existing launch screen.
            Intent launchIntent = LaunchActivity.createLaunchIntent(context);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
            if (context instanceof Activity) {
                final Activity activity = (Activity)context;
                // The content drawer opens through a main-thread post after the launch intent, and
                // only when the caller is an Activity.
                FlipboardManager.instance.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ContentDrawerActivity.openContentDrawer(activity);
                    }
                });
            }
            return true;
        } else if (uri.getScheme().equals("sstream") && (uri.getHost() != null && uri.getHost().equals("storyitem"))) {
            Log.logApi(Log.Level.DEBUG, "Handle url from sstream/fliplib: %s", uri.toString());

            // The last path segment is the item id. source names the section the link came from,
            // and item_section_id, when given, names the section that owns the item; when it is
            // absent, both refer to the same section.
            String item = uri.getLastPathSegment();
            String finalSectionId = uri.getQueryParameter("source");
            String itemSectionId = uri.getQueryParameter("item_section_id");
            if (itemSectionId == null) {
                itemSectionId = finalSectionId;
            }
            // For a new user setup
            if (FlipboardManager.instance.user.needsFirstRun()) {
                // On a fresh install, the link can carry the identity to adopt: uid, udid and
                // tuuid.
                String passedUserId = uri.getQueryParameter("uid");
                String passedUserDeviceId = uri.getQueryParameter("udid");
                String passedUserTuuid = uri.getQueryParameter("tuuid");
                FlipboardManager sparky = FlipboardManager.instance;
                // Switches only when a uid is passed and differs from the current user's uid. Each
                // value is written and committed before switchUser runs, and a missing udid or
                // tuuid is stored as null.
                if (passedUserId != null && sparky.user != null && sparky.user.uid != null && !passedUserId.equals(sparky.user.uid)) {
                    SharedPreferences pref = sparky.getUidPreferences();
                    sparky.udid = passedUserDeviceId;
                    sparky.tuuid = passedUserTuuid;
                    pref.edit().putString("uid", passedUserId).commit();
                    pref.edit().putString("udid", passedUserDeviceId).commit();
                    pref.edit().putString("tuuid", passedUserTuuid).commit();
                    pref.edit().putString("uidFrom", "sstream").commit();
                    sparky.switchUser(new User(passedUserId));
                }
                // Runs whenever first run is still needed, whether or not the user was switched.
                FlipboardManager.instance.clearFirstLaunch();
                Log.logApi(Log.Level.DEBUG, "app user is fresh. Obtain userid from uri [userid: %s]", passedUserId);
            }

            // if the section does not exist locally, add it temporarily
            if (FlipboardManager.instance.user.getSectionByRemoteId(itemSectionId) == null) {
                // The provider string depends on isChinaBuild.
                String provider = FlipboardManager.isChinaBuild ? "weibo" : "twitter";
                Section ts = new Section(itemSectionId, uri.getQueryParameter("title"), provider, uri.getQueryParameter("imageURL"),
                        "true".equals(uri.getQueryParameter("private")));
                // Registering a pending section lets DetailActivity open an item whose section the
                // user has not added.
                FlipboardManager.instance.user.addPendingSection(ts);
            }

            // section_fetch_new and the launched_by flags go with the item so DetailActivity knows
            // it came from outside and should refresh.
            Intent itemIntent = new Intent(context, DetailActivity.class);
            itemIntent.putExtra("sid", itemSectionId);
            itemIntent.putExtra("extra_current_item", item);
            itemIntent.putExtra("section_fetch_new", true);
            itemIntent.putExtra("launched_by_sstream", true);
            itemIntent.putExtra("launched_by_flipboard_activity", true);
            itemIntent.putExtra("extra_content_discovery_from_source", usageExtra);
            // When the item's section differs from the source section, the source is passed as the
            // origin and registered as pending too. Its title falls back from section_title to
            // title to the app-name string. Example: source=A, item_section_id=B, title=T and no
            // section_title gives origin A titled T.
            if (itemSectionId != null && !itemSectionId.equals(finalSectionId)) {
                itemIntent.putExtra("extra_origin_section_id", finalSectionId);
                String sectionTitle = uri.getQueryParameter("section_title");
                String title = uri.getQueryParameter("title");
                if (title != null) {
                    itemIntent.putExtra("extra_flipboard_button_title", title);
                }
                if (sectionTitle == null) {
                    sectionTitle = title != null ? title : context.getString(R.string.flipboard);
                }
                if (FlipboardManager.instance.user.getSectionByRemoteId(finalSectionId) == null) {
                    // This pending section uses a fixed provider string, not the isChinaBuild
                    // choice made above.
                    Section ts = new Section(finalSectionId, sectionTitle, "twitter", uri.getQueryParameter("imageURL"),
                                                    "true".equals(uri.getQueryParameter("private")));
                    FlipboardManager.instance.user.addPendingSection(ts);
                }
            }
            context.startActivity(itemIntent);
            // Set after the item screen starts, and it overrides whatever onCreate recorded.
            FlipboardManager.instance.appEnterNavFrom = AppEnterNavFrom.sstream;
            return true;

        } else {
            // Every URI here has a non-empty host, because the empty-host case returned earlier.
            String host = uri.getHost();

            // endsWith also matches subdomains of the domain.
            if (host != null && host.endsWith("flipboard.com")) {
                // Links under the flipmag path are handled only when they carry a section_url;
                // without one, they fall through to the checks below.
                if (uri.getPath().startsWith(context.getString(R.string.path_flipmag))) {
                    // not launched from sstream

                    if (uri.getQueryParameter("section_url") != null) {
                        // the email clicked through a tracking link and then the flipmag link
                        String url = uri.getQueryParameter("section_url");

                        // target_id joins part, position and sub_part with slashes and leaves out
                        // any that are absent. Example: part=header and position=2 with no
                        // sub_part gives header/2, and position=2 alone gives /2.
                        String type = uri.getQueryParameter("utm_medium");
                        String part = uri.getQueryParameter("part");
                        String position = uri.getQueryParameter("position");
                        String subPart = uri.getQueryParameter("sub_part");
                        StringBuffer targetId = new StringBuffer();
                        if (part != null) {
                            targetId.append(part);
                        }
                        if (position != null) {
                            targetId.append("/" + position);
                        }
                        if (subPart != null) {
                            targetId.append("/" + subPart);
                        }

                        UsageEvent event = new UsageEvent(EventAction.click, EventCategory.email, ProductType.notification);
                        event.set(CommonEventData.type, type);
                        event.set(CommonEventData.target_id, targetId.toString());
                        event.set(CommonEventData.url, url);
                        String experimentId = uri.getQueryParameter("flab_experiment_id");
                        String cellId = uri.getQueryParameter("flab_cell_id");
                        event.submit();
                        // A nested flipboard-scheme link is handled by recursion and its result
                        // returned. Any other section_url continues to the flip.it and scheme
                        // checks below.
                        if (url.startsWith("flipboard://")) {
                            return handleUrl(context, Uri.parse(url), usageExtra, intent);
                        }
                    }
                } else {
                    // Other paths go to a section whose id is resolve/flipboard/url/ plus the
                    // whole URL-encoded link. The code then continues, so an http or https link
                    // still reaches the scheme test and returns false after this start.
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append("resolve/flipboard/url/").append(HttpUtil.urlEncode(uri.toString()));
                    context.startActivity(Section.getIntent(context, pathBuilder.toString(), usageExtra));
                }
            }

            // Short links are lengthened through the manager, and this returns true whether or not
            // the lookup succeeds.
            if (host != null && host.equalsIgnoreCase("flip.it")) {
                FlipboardManager.instance.lengthenUrl(FlipboardManager.instance.user, uri.toString(), new Flap$TypedResultObserver<FLObject>() {
                        @Override
                        public final void notifySuccess(FLObject result) {
                            // The long URL is read from result.url. When feedItem or its url is
                            // missing, nothing happens.
                            FLObject feedItem = result.getObject("result");
                            if (feedItem != null) {
                                String flipboardUrl = feedItem.getString("url");
                                if (flipboardUrl != null && flipboardUrl.startsWith("flipboard://")) {
                                    // A flipboard-scheme result goes through handleUrl again with
                                    // the same extras and intent, and any other URL is handed to
                                    // ACTION_VIEW.
                                    FlipboardUrlHandler.handleUrl(context, Uri.parse(flipboardUrl), usageExtra, intent);
                                } else if (flipboardUrl != null) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(flipboardUrl)));
                                }
                            }
                        }

                        @Override
                        public final void notifyFailure(String errorMessage) {
                            // runOnMainThread shows the failure toast on the main thread,
                            // whichever thread reports the failure.
                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    FLToast toast = new FLToast(context);
                                    toast.setText(R.string.invalid_shorten_url);
                                    toast.show();
                                }
                            });
                        }
                    });
                return true;

            } else if (!"flipboard".equalsIgnoreCase(uri.getScheme())) {
                // The scheme test ignores case. Any other scheme, such as http or https, is logged
                // and returns false.
                Log.mainLog.warn("not a flipboard:// scheme; %s", uri);
                return false;
            }

            // authorize is compared exactly and taken only while capture is enabled. Otherwise it
            // matches no later host and ends in the final branch, which returns false.
            if ("authorize".equals(host) && FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
                ActivityUtil.openTokenUriFragment(context, uri);
            } else if (host.equalsIgnoreCase("showsearch")) {
                // Needs an Activity; with another context, nothing opens, yet the method still
                // returns true.
                if (context instanceof Activity) {
                    ActivityUtil.openSearch((Activity)context, uri.getQueryParameter("term"));
                }
            } else if (host.equalsIgnoreCase("showFriendFinder")) {
                // Opens the current user's own profile.
                ActivityUtil.openProfileFragment(context, FlipboardManager.instance.user.uid, FollowFrom.app_link);
            } else if (host.equalsIgnoreCase("showsection")) {
                Log.logApi(Log.Level.DEBUG, "Handle url open section from flipboard:// link: %s", uri);
                // The path is a slash followed by the section's remote id. An empty path or a lone
                // slash is rejected, and /abc becomes abc.
                String sectionUrlPath = uri.getPath();
                Section section = null;
                if (sectionUrlPath.length() <= 1) {
                    Log.mainLog.warn("Bad flipboard URI: uri=%s", uri);
                    return false;
                }
                sectionUrlPath = sectionUrlPath.substring(1, sectionUrlPath.length());

                // An unknown section is built locally as a pending section. Its title comes first
                // from the intent's section_title extra, then from the title query parameter.
                section = FlipboardManager.instance.user.getSectionByRemoteId(sectionUrlPath);
                if (section == null) {
                    // Get the title (assume a title is passed from the SStream app via the intent).
                    String title = null;
                    if (intent != null) {
                        title = intent.getStringExtra("section_title"); // extra from the sstream:// link click, not local intent
                    }

                    // Check the uri for the title parameter
                    if (title == null) {
                        title = uri.getQueryParameter("title"); // extra from the uri string
                    }

                    String feedType = "twitter";
                    // Fixed provider string for sections created from these links.
                    section = new Section(sectionUrlPath, title, feedType, uri.getQueryParameter("imageURL"),
                            "true".equals(uri.getQueryParameter("private")));
                    FlipboardManager.instance.user.addPendingSection(section);
                }

                Intent sectionIntent = section.getIntent(context, usageExtra);
                String partner = null;
                // Partner tracking comes from intent extras. Any apiPartner sets the entry point,
                // and only the samsungPartner name with apiVersion 2 marks the intent. With no
                // partner, a path containing sstreamitem marks it as well.
                if (intent != null) {
                    // external apps pass api version and apiPartner for partner usage tracking
                    partner = intent.getStringExtra("apiPartner");
                    int apiVersion = intent.getIntExtra("apiVersion", 0);
                    if (partner != null) {
                        if (partner.equalsIgnoreCase(samsungPartner) && apiVersion == 2) {
                            sectionIntent.putExtra("extra_launched_from_samsung", true);
                        }
                        FlipboardManager.instance.appEnterNavFrom = AppEnterNavFrom.flipboard_data_lib;
                    } else if (sectionUrlPath.contains("sstreamitem")) {
                        sectionIntent.putExtra("extra_launched_from_samsung", true);
                    }
                    Log.logApi(Log.Level.DEBUG, "Handle url [apiVersion: %s] [apiPartner: %s]", apiVersion, partner);
                }
                // Track feeds opened with from=samsung_my_magazine as Samsung launches
                if (partner == null && uri != null) {
                    // Used only when no apiPartner extra was found. A from value equal to the
                    // literal below marks the launch the same way as a partner launch.
                    String from = uri.getQueryParameter("from");
                    if (from != null && from.equals("samsung_my_magazine")) {
                        FlipboardManager.instance.appEnterNavFrom = AppEnterNavFrom.flipboard_data_lib;
                        sectionIntent.putExtra("extra_launched_from_samsung", true);
                    }
                }

                // The flip hint is offered only outside TV mode and only for English-language
                // devices.
                if(!FlipboardApplication.instance.tvMode
                        && Locale.getDefault().getLanguage().equals("en")) {
                    // A hint is added only while the shown count is below MaxFlipHintToastTimes,
                    // and showFlipHintToast takes priority over showFlipOrTapHintToast. Example:
                    // max 3, count 2 and a flag set adds the extra and stores 3, so the next link
                    // adds none.
                    int max = FlipboardManager.instance.getSettings().MaxFlipHintToastTimes;
                    int count = FlipboardManager.instance.preferences.getInt("flip_hint_toast_shown_times", 0);
                    if (count < max) {
                        if (uri.getBooleanQueryParameter("showFlipHintToast", false)) {
                            sectionIntent.putExtra("extra_show_flip_hint_toast", SectionFragment$FLipHintType.flipToast.name());
                            count++;
                        }
                        else if(uri.getBooleanQueryParameter("showFlipOrTapHintToast",false)){
                            sectionIntent.putExtra("extra_show_flip_hint_toast", SectionFragment$FLipHintType.flipOrTapToast.name());
                            count++;
                        }
                    }
                    // The count is written back on every pass through here, even when it did not
                    // change.
                    FlipboardManager.instance.preferences.edit().putInt("flip_hint_toast_shown_times", count).apply();
                }
                context.startActivity(sectionIntent);
                // While still in first run, a flag is stored so the first-launch screens know a
                // link opened a section.
                if (LaunchActivity.shouldShowFirstRun()) {
                    Log.logApi(Log.Level.DEBUG, "Handle url: opened section but still in first launch mode");
                    FlipboardManager.instance.preferences.edit().putBoolean("show_firstlaunch_smartlink_message", true).commit();
                }

            } else if (host.equalsIgnoreCase("addSection")) {
                // Uses the same path rule as showsection: a slash followed by a non-empty remote
                // id.
                String sectionUrlPath = uri.getPath();
                Section section = null;
                if (sectionUrlPath.length() <= 1) {
                    Log.mainLog.warn("Bad flipboard URI: uri=%s", uri);
                    return false;
                }

                sectionUrlPath = sectionUrlPath.substring(1, sectionUrlPath.length());
                // Follows the section only if the user does not have it yet, with flipboard as the
                // provider.
                if (FlipboardManager.instance.user.getSectionByRemoteId(sectionUrlPath) == null) {
                    section = new Section(sectionUrlPath, uri.getQueryParameter("title"), "flipboard", uri.getQueryParameter("imageURL"),
                            "true".equals(uri.getQueryParameter("private")));

                    // from must be an exact FollowFrom constant name. A missing value or an
                    // unknown value makes valueOf throw, so the default app_link is used.
                    String sfrom = uri.getQueryParameter("from");
                    FollowFrom from = null;
                    try {
                        from = FollowFrom.valueOf(sfrom);
                    } catch (Exception e) {
                        from = null;
                    }
                    from = from == null ? FollowFrom.app_link : from;
                    FlipboardManager.instance.user.followAuthor(section, from);
                }

                // The notice appears even when the section already existed and nothing was
                // followed.
                if (context instanceof FlipboardActivity) {
                    FLToast.showNotice((FlipboardActivity)context, context.getResources().getString(R.string.channel_added));
                }
            } else if (host.equalsIgnoreCase("showSignIn")) {
                // A sign-in link without a service is rejected with false.
                String service = uri.getQueryParameter("service");
                String from;
                if (service == null) {
                    Log.mainLog.warn("No service launching sign in activity: uri=%s", uri);
                    return false;
                }

                // Only the value true, in any case, turns on subscribe; the extra is added only
                // then.
                boolean subscribe = "true".equalsIgnoreCase(uri.getQueryParameter("subscribe"));
                Intent serviceIntent = new Intent(context, ServiceLoginActivity.class);
                serviceIntent.putExtra("service", service);

                // The from parameter is passed as the source, with a fixed default when it is
                // absent.
                from = uri.getQueryParameter("from");
                if (from == null) {
                    from = "usageSocialLoginOriginUrl";
                }
                serviceIntent.putExtra("extra_content_discovery_from_source", from);
                if (subscribe) {
                    serviceIntent.putExtra("subscribe", subscribe);
                }

                // end paywall experience after login the paywall nytimes
                if("nytimes".equalsIgnoreCase(service) && "flipmagEndOfArticleHTML".equalsIgnoreCase(uri.getQueryParameter("from")) && context instanceof DetailActivity) {
                    ((Activity)context).finish();
                }
                // A token parameter, when present, goes to the login screen unchanged.
                String token = uri.getQueryParameter("token");
                if(token != null) {
                    serviceIntent.putExtra("extra_query_parameter_token", token);
                }
                // Starts after the optional finish of a DetailActivity caller above, so the login
                // screen still opens.
                context.startActivity(serviceIntent);

            } else if (host.equalsIgnoreCase("showContentGuide")) {
                // Open the Content Guide for the User.
                String selectionPath = uri.getQueryParameter("selectionPath");

                // Inside the TOC or tablet section screen, the guide opens in place. Otherwise the
                // app restarts in a cleared task, with the path passed as selection_path.
                if ((context instanceof TOCActivity || context instanceof SectionTabletActivity)) {
                    ContentDrawerActivity.openSelectionPath((Activity)context, selectionPath);

                } else {
                    // launch the main activity with the selection path
                    Intent launchIntent = LaunchActivity.createLaunchIntent(context);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    launchIntent.putExtra("selection_path", selectionPath);
                    context.startActivity(launchIntent);
                }
            } else if (host.equalsIgnoreCase("showLibraryItem")) {
                // fliplib open item in fliplib app
                String category = uri.getQueryParameter("category");
                // All four parameters are required; if any is missing, the method logs and returns
                // false.
                String locale = uri.getQueryParameter("locale");
                String contentType = uri.getQueryParameter("contentType");
                String itemId = uri.getQueryParameter("itemId");
                Log.logApi(Log.Level.DEBUG, "Handle url from fliplib showLibraryItem  [category: %s]  [contentType: %s]  [locale: %s]  [itemId: %s]", category, contentType, locale, itemId);
                if (category != null && locale != null && contentType != null && itemId != null) {
                    try {
                        // The locale is split on underscores: en_US gives Locale("en", "US"), and
                        // en alone gives Locale("en", "").
                        String[] localeArray = locale.split("_");
                        // An unknown contentType makes valueOf throw IllegalArgumentException,
                        // which the catch below logs.
                        String sectionId = RemoteServiceUtil.getSectionId(category, new Locale(localeArray[0], localeArray.length > 1 ? localeArray[1] : ""), FLFeedItemContentProvider$ContentType.valueOf(contentType));
                        Log.logApi(Log.Level.DEBUG, "Handle url from fliplib get section [sectionId %s]  [itemId: %s]", sectionId, itemId);

                        if (sectionId != null) {
                            Intent itemIntent = new Intent(context, DetailActivity.class);
                            itemIntent.putExtra("sid", sectionId);
                            itemIntent.putExtra("extra_current_item", itemId);
                            context.startActivity(itemIntent);
                        } else {
                            Log.logApi(Log.Level.WARN, "Could not find the feed this item belongs to. The parameters are invalid or there is a configuration issue on the Flipboard servers. category: %s, locale: %s, contentType: %s, itemId: %s", category, locale, contentType, itemId);
                        }
                    } catch (IllegalArgumentException ex) {
                        Log.logApi(Log.Level.WARN, "Can't open item, not a valid ContentType: %s or Locale: %s", contentType, locale);
                    }
                } else {
                    Log.logApi(Log.Level.WARN, "Can't open item, parameters are not valid: category: %s, locale: %s, contentType: %s, itemId: %s", category, locale, contentType, itemId);
                    return false;
                }
                // The branch returns false on every path, including after the item screen starts.
                return false;
            } else if (host.equalsIgnoreCase("openUrl")) {
                // Any URL in the url parameter is handed to ACTION_VIEW as it is. The branch
                // returns false whether or not a screen starts.
                String uriString = uri.getQueryParameter("url");
                if (uriString != null) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                    context.startActivity(intent1);
                }
                return false;
            } else if (host.equalsIgnoreCase("showHomeFeed")) {
                // Opens the main screen and returns false.
                ActivityUtil.openMainActivity(context);
                return false;
            } else {
                // Unrecognised hosts return false.
                return false;
            }
        }
        // Reached by the flipboard-scheme branches above that do not return on their own.
        return true;
    }
}
