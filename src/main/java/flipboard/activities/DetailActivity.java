/*
 * Shows one feed item full screen, either as a single direct view or inside a FlipTransitionViews
 * container that gains neighbouring item pages as the user flips. onCreate reads the launch extras
 * to choose the first page: a road block, an image, a web page, a loading page or an item view.
 * Each flip goes through onFlip, which logs the item that was left and the one entered, marks
 * items read, and schedules loadMorePages on the main thread and an ad reset in the background.
 * Ads come from an FLAdManager that refreshAds creates lazily under adLock; insertAdPage then
 * places ad pages into flipmag views. onResume and onPause keep the timing fields,
 * logItemTimeSpent reads them, and finish hands flip count, active time and the last item id back
 * to the caller.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.SocialBarTabletOriginSectionClick;
import flipboard.gui.SocialFormatter;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$FLActionBarButtonStyle;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlipTransitionViews$Message;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.DetailView;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.InflateableDetailView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.section.SectionFragment;
import flipboard.io.NetworkManager;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.FLAdManager$Message;
import flipboard.gui.section.SectionFragment$DetailActivitySnapshotMessage;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HappyUser;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.Observer;
import flipboard.util.SocialHelper;
import flipboard.util.VideoUtil;
import flipboard.util.YouTubeHelper;
import flipboard.widget.FlipboardWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Extends FeedActivity, which supplies section, currentItem, flipboardManager, interceptTouches,
 * activeTimeMillis and resumeTime; none of these are declared here.
 */
public class DetailActivity extends FeedActivity {
    public static final Log LOG = Log.getLogger("detail-tab");

    /**
     * Static, so it is shared by every instance. In tv mode it is painted behind the content while
     * a pinch shrinks the page, and onDestroy clears it.
     */
    public static Bitmap snapshotBitmap;

    /**
     * Ordered ids of the items the user can flip through. loadMorePages finds a neighbour by
     * taking the indexOf the item at the edge and adding or subtracting one. Set to an empty list
     * when the extra is absent, so the isEmpty checks never meet null after onCreate.
     */
    private List<String> itemIds;
    /**
     * When set and there is no current item, onCreate starts a section fetch and shows a loading
     * page instead of finishing.
     */
    boolean fetchNewSection;
    DetailActivity$LoadingMorePage loadingMorePage;
    /**
     * The item on screen now. onFlip replaces it when a flip lands on a different item, and
     * logging, ads, saved state and the finish result all read it.
     */
    FeedItem displayedItem;

    /**
     * True when the content view is one fixed view rather than flipViews. This turns off the tv
     * pinch handling and selects which view onBackPressed asks to go back.
     */
    private boolean directView;
    private View contentView;

    /**
     * Distance between the first two pointers when the pinch began. Zero means no pinch is in
     * progress, and the scale and close logic are skipped.
     */
    private double initialPinchDistance;
    private double currentPinchDistance;

    /**
     * Set by the launch_by_sstream extra. Together with originSection it adds a button that leads
     * back to the origin section.
     */
    private boolean launchedBySStream;
    private Section originSection;
    Bundle contentDiscoveryExtras;
    private String navFrom;
    private String flipboardButtonTitle;

    /**
     * Observer references are kept so that onDestroy can detach them from flipViews.
     */
    private Observer<Object, FlipTransitionViews$Message, FlipTransitionBase.Direction> flipObserver;
    private Observer<Object, FlipTransitionViews$Message, FlipTransitionBase.Direction> flipViewObserver;
    private Observer<FLAdManager, FLAdManager$Message, Ad> adManagerObserver;
    /**
     * These three flags record which first-launch page was opened, so onDestroy can send the
     * matching exit event.
     */
    private boolean showingTermsOfUse;
    private boolean showingPrivacyPolicy;
    private boolean showingForgetPassword;
    private boolean openedFromWidget;
    private boolean openedFromSectionFragment;
    /**
     * Read from the launch extras, replaced by the ad manager's pagesShown in refreshAds, and
     * returned in finish. Ad spacing can therefore continue across activities.
     */
    int pagesSinceLastAd;
    /**
     * Set by createItemView whenever a FlipmagDetailViewTablet is built. It forces flip mode in
     * onCreate and changes how setupOrientation behaves.
     */
    private boolean flipmagMode;
    String imageUrl;
    private boolean useCloseTransition;
    private WebDetailView webDetailView;
    /**
     * Flips counted outside flipViews: those reported by child activities in onActivityResult,
     * plus the restored value when no flipViews exist.
     */
    private int flipCount;

    /**
     * resumeRealtime and itemStartRealtime are elapsedRealtime stamps set in onResume. onPause
     * adds the time since each stamp to visibleTime and itemTimeSpent.
     */
    long resumeRealtime;
    long itemStartRealtime;
    long visibleTime;
    long itemTimeSpent;
    /**
     * Active time reported back by child activities, added to this activity's own active time in
     * finish.
     */
    private long extraActiveTime;
    /**
     * True when the first item's contentService equals the metered partner value checked in
     * onCreate. Only then are interstitial and road block pages inserted, and only then does a
     * pause on one of them finish the activity.
     */
    boolean nytimesInitialItem;
    /**
     * Guards creation and replacement of mAdManager and adManagerObserver. refreshAds can run on
     * several background tasks at once.
     */
    private final Object adLock = new Object();
    FLAdManager mAdManager;
    /**
     * Counts item pages added to flipViews. onFlip stops requesting more pages once it exceeds
     * mMaxFlipAhead. Interstitials and road blocks are not counted.
     */
    int mAddedPageCount;
    /**
     * Threshold for pages ahead: on a NEXT flip, more pages load while fewer than this many
     * remain. onCreate raises it to 2, and mMaxFlipAhead to 5, on large-heap devices when the item
     * is not metered.
     */
    int mMaxAdPages = 1;
    int mMaxFlipAhead = 3;
    // Ads already shown, by page index
    SparseArray<Ad> mAdsByPage = new SparseArray<Ad>();
    /**
     * Per-item values for the viewed event. logItemTimeSpent resets them after each log.
     */
    boolean mItemViewSucceeded = false;
    int mItemFlipCount = 1;
    int mItemPageCount = 1;
    FlipTransitionViews flipViews;
    private FLActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FeedActivity's onCreate may already have called finish, and the rest of the setup
        // assumes a live activity.
        if (isFinishing()) {
            return;
        }

        View initialDetailView = null;
        // the initial view, or the usage type of a first launch page
        Object viewType = null;
        final Intent startIntent = getIntent();
        final Bundle startIntentExtras = startIntent.getExtras();
        // Setup goes ahead only when the parent resolved a section or more than one extra was
        // passed. Otherwise the else branch at the end finishes at once.
        if (section != null || startIntentExtras.size() > 1) {
            pagesSinceLastAd = startIntentExtras.getInt("pages_since_last_ad");
            openedFromWidget = startIntentExtras.getBoolean("extra_opened_from_widget", false);
            openedFromSectionFragment = startIntentExtras.getBoolean("extra_opened_from_section_fragment", false);

            nytimesInitialItem = currentItem != null && currentItem.contentService != null &&
                    currentItem.contentService.equals("nytimes");

            // for NYT, ensure these lower limits are used
            if (Runtime.getRuntime().maxMemory() > 314572800L && !nytimesInitialItem) {
                mMaxAdPages = 2;
                mMaxFlipAhead = 5;
            }

            final String[] itemIdArray = startIntentExtras.getStringArray("extra_item_ids");
            // Arrays.asList gives a fixed-size list backed by the array. This is enough because
            // itemIds is only read.
            itemIds = (itemIdArray != null) ? Arrays.asList(itemIdArray) : new ArrayList<String>(0);

            String currentItemId;
            // A saved id wins, so after recreation the user returns to the item last flipped to.
            // onSaveInstanceState writes it only in flip mode.
            if (savedInstanceState != null && savedInstanceState.containsKey("extra_current_item")) {
                currentItemId = savedInstanceState.getString("extra_current_item");
            } else {
                currentItemId = startIntentExtras.getString("extra_current_item");
            }

            if (section != null) {
                displayedItem = section.findItem(currentItemId);
                if (openedFromWidget) {
                    FlipboardWidgetManager.logWidgetTap(getIntent(), section.tocSection.remoteid, currentItemId, displayedItem);
                    if (FlipboardManager.instance.getSettings().WidgetLogoHintEnabled) {
                        FlipboardManager.instance.hideWidgetLogoHint();
                    }
                    section.getItems();
                }
            }

            contentDiscoveryExtras = startIntentExtras.getBundle("extra_content_discovery_from_source");
            if (contentDiscoveryExtras != null) {
                navFrom = contentDiscoveryExtras.getString("source");
            }

            {
                // When the item is not in the section, a bare FeedItem holding only the id is
                // logged. The enter event still carries the item id.
                final FeedItem logItem = displayedItem != null ? displayedItem : new FeedItem();
                if (displayedItem == null) {
                    logItem.id = currentItemId;
                }
                markItemRead(logItem, section);
                logItemEntered(logItem, section, navFrom);
            }

            final MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(this, currentItem);
            // A metered item with no access gets only the road block layout, as a direct view with
            // no flipping.
            if (nytimesInitialItem && accessType == MeteringHelper.AccessType.NONE) {
                initialDetailView = View.inflate(this, R.layout.road_block, null);
                viewType = initialDetailView;
                directView = true;
            } else {
                if (startIntentExtras.getBoolean("section_fetch_new", false)) {
                    fetchNewSection = true;
                }
                launchedBySStream = startIntentExtras.getBoolean("launched_by_sstream", false);
                if (launchedBySStream) {
                    flipboardButtonTitle = startIntentExtras.getString("extra_flipboard_button_title");
                    // The origin section is looked up by remote id. If the user has none, a new
                    // Section is built and registered as pending. Without the extra, the current
                    // section counts as the origin.
                    String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                    if (originSectionId != null) {
                        originSection = flipboardManager.user.getSectionByRemoteId(originSectionId);
                        if (originSection == null) {
                            originSection = new Section(originSectionId, null, null, null, false);
                            flipboardManager.user.addPendingSection(originSection);
                        }
                    } else {
                        originSection = section;
                    }
                }
                if (startIntentExtras.containsKey("detail_image_url")) {
                    initialDetailView = createDetailView(startIntentExtras);
                    viewType = initialDetailView;
                    directView = true;
                } else if (startIntentExtras.containsKey("detail_open_url")) {
                    initialDetailView = createDetailView(startIntentExtras);
                    // The URL is matched against the terms, privacy and account help settings; the
                    // last uses a prefix match. A match sends a first-launch enter event, and
                    // onDestroy sends the matching exit event.
                    String url = getIntent().getExtras().getString("detail_open_url");
                    if (url != null) {
                        if (url.equals(FlipboardManager.instance.getSettings().TermsOfUseURLString)) {
                            showingTermsOfUse = true;
                            viewType = "tos";
                        } else if (url.equals(FlipboardManager.instance.getSettings().PrivacyPolicyURLString)) {
                            showingPrivacyPolicy = true;
                            viewType = "privacy_policy";
                        } else if (url.startsWith(FlipboardManager.instance.getSettings().AccountHelpURLString)) {
                            showingForgetPassword = true;
                            viewType = "forget_username_pwd";
                        }
                        if (viewType != null) {
                            UsageEvent event = new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
                            event.set(UsageEvent.CommonEventData.type, viewType);
                            event.submit();
                        }
                    }

                    directView = true;
                    // viewType is set to the view even when no URL matched, so the missing-view
                    // check below passes for any open-url launch.
                    viewType = initialDetailView;
                } else if (currentItem == null && fetchNewSection) {
                    // With no item yet, DetailActivitySectionLoadObserver is attached, a forced
                    // update is requested and a loading page is shown. Without a section,
                    // fetchNewSection is cleared, so the check below finishes the activity.
                    if (section != null) {
                        section.addObserver(new DetailActivitySectionLoadObserver(this));
                        section.fetchUpdate(true, null, null);
                        loadingMorePage = new DetailActivity$LoadingMorePage(this, this);
                        loadingMorePage.showLoading();
                        initialDetailView = loadingMorePage;
                        viewType = initialDetailView;
                        directView = true;
                    } else {
                        FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "DetailActivity_section_null_from_sstream", 1);
                        fetchNewSection = false;
                    }
                } else if (displayedItem != null) {
                    // createItemView may set flipmagMode, so directView is computed after it. For
                    // example, a plain web item with no item ids becomes a direct view, while a
                    // flipmag item always goes into flipViews.
                    initialDetailView = createItemView(displayedItem);
                    viewType = initialDetailView;
                    MeteringHelper.markArticleRead(this, displayedItem);
                    directView = itemIds.isEmpty() && !flipmagMode;

                    if (nytimesInitialItem) {
                        MeteringHelper.markArticleRead(this, currentItem);
                    }
                }
            }

            // No view was chosen and no fetch is pending, so nothing can be shown. Widget launches
            // go back to the launch screen instead of simply closing.
            if (viewType == null && !fetchNewSection) {
                Log log = Log.mainLog;
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "DetailActivity_item_null", 1);
                if (openedFromWidget) {
                    returnToLaunch();
                } else {
                    finish(); // we could not get a valid view
                }
                return;
            }

            if (directView) {
                // contentView is kept so that onBackPressed can ask a direct WebDetailView to go
                // back.
                contentView = initialDetailView;
                if (viewType != null) {
                    setContentView(initialDetailView);
                }
            } else {
                // In flip mode the first page is appended at index -1 (the end) and counted.
                // Neighbouring pages are loaded 300 ms later on the main thread by
                // DetailActivityInitialPagesLoader.
                flipViews = new DetailActivityFlipViews(this, this);
                flipViews.setShouldHaveFlipToRefresh(false);

                flipObserver = new DetailActivityFlipObserver(this);
                flipViews.addFlipObserver(flipObserver);

                flipViews.addFlippableView(-1, initialDetailView);
                mAddedPageCount++;

                FlipboardManager.instance.postDelayedOnMainThread(300L, new DetailActivityInitialPagesLoader(this));

                setContentView(flipViews);
            }

            if (currentItem != null) {
                // Ads are loaded only in flip mode. The first load runs in the background with the
                // starting page index, and DetailActivityAdPageObserver follows later flips.
                if (flipViews != null) {
                    final int initialPageIndex = flipViews.getCurrentViewIndex();
                    flipboardManager.runInBackground("initAds", new DetailActivityInitialAdLoader(this, initialPageIndex));
                    flipViewObserver = new DetailActivityAdPageObserver(this);
                    flipViews.addFlipObserver(flipViewObserver);
                }
            }
            // Background network tasks start only on wifi and only when readDefaultBoolean returns
            // false.
            if (!AndroidUtil.readDefaultBoolean() && NetworkManager.sharedInstance.isOnWifi()) {
                startNetworkTasks();
            }

            HappyUser.incrementDetailViewCount();
        } else {
            Log log = Log.mainLog;
            finish();
        }
    }

    private void sendDetailSnapshotMessage() {
        // Needs both section and displayedItem to be non-null. It posts their ids on
        // SectionFragment.bus so the section screen can refer to the item now shown.
        SectionFragment$DetailActivitySnapshotMessage message = new SectionFragment$DetailActivitySnapshotMessage(section.tocSection.remoteid, displayedItem.id);
        SectionFragment.bus.post(message);
    }

    /**
     * Insert an ad page at the current flipviews cursor
     */
    final void insertAdPage() {
        // Must run on the main thread because it changes view hierarchies. It also needs
        // mAdManager to exist already, since it is dereferenced without a check.
        FlipboardManager.checkUIThread("tryInsertAdPage");

        // Only insert while no flip is running
        if (flipViews.getRunningFlips() != 0) {
            return;
        }

        // Ads go only into flipmag pages. The manager picks an asset for the flipmag's current
        // page out of its total page count, and a null asset or one without bestAsset adds
        // nothing.
        View currentDetailView = flipViews.getCurrentView().getChild();
        if (currentDetailView instanceof FlipmagDetailViewTablet) {
            FlipmagDetailViewTablet flipmagView = (FlipmagDetailViewTablet) currentDetailView;

            int cursor = flipmagView.getCurrentViewIndex();
            int itemPageCount = flipmagView.getNumberOfPages();
            FLAdManager$AdAsset asset = mAdManager.takeAsset(cursor, itemPageCount);

            if (asset != null && asset.bestAsset != null) {
                // Recording the ad under its page lets refreshAds pass it to onPageShown when that
                // page is shown again.
                mAdsByPage.put(asset.ad.getPage(), asset.ad);
                AdItemView adItemView = (AdItemView) View.inflate(this, R.layout.item_ad, null);
                Point size = FLAdManager.getAdSize();
                adItemView.bindAsset(asset, size.x, size.y);
                adItemView.setVideoInfo(asset.ad.video_info);
                adItemView.bind(section, displayedItem);

                Ad ad = asset.ad;
                FlipboardManager manager = FlipboardManager.instance;
                FlipboardManager.checkUIThread("FlipmagDetailView:addAdPage");
                int page = ad.getPage();
                // replace an ad page already placed at this position
                if (flipmagView.cachedPageViews.get(page) != null) {
                    flipmagView.removeView(flipmagView.cachedPageViews.get(page));
                    flipmagView.cachedPageViews.remove(page);
                }
                flipmagView.addView(adItemView);
                flipmagView.cachedPageViews.put(ad.getPage(), adItemView);
            }
        }
    }

    /**
     * The extras are tried in order: image URL, flipmag HTML, then open URL. Any other bundle
     * yields null. The chosen view's action bar is then set up without an item.
     */
    private View createDetailView(Bundle extras) {
        boolean wideViewport = true;
        InflateableDetailView view;
        if (extras.containsKey("detail_image_url")) {
            // Image pages do not intercept touches and close with the popup transition in finish.
            interceptTouches = false;

            view = new ImageDetailView(this, getIntent().getExtras().getString("detail_image_url"));
            imageUrl = getIntent().getExtras().getString("detail_image_url");
            useCloseTransition = true;
        } else if (extras.containsKey("flipmag_show_html")) {
            webDetailView = new WebDetailView(this);
            view = webDetailView;
            String html = getIntent().getExtras().getString("flipmag_show_html");
            // Without a usable network the HTML is never loaded. An error toast is shown and the
            // view is put into its failed state.
            if (NetworkManager.sharedInstance.isUsable()) {
                webDetailView.webView.loadData(html, "text/html", "utf-8");
            } else {
                FLToast.showError((FlipboardActivity) webDetailView.getContext(),
                        webDetailView.getContext().getResources().getString(R.string.no_network));
                webDetailView.onLoadFailed();
            }
        } else if (extras.containsKey("detail_open_url")) {
            webDetailView = new WebDetailView(this);
            view = webDetailView;
            String url = getIntent().getExtras().getString("detail_open_url");
            // The wide viewport defaults to true unless use_wide_viewport is given. That one value
            // drives both the wide viewport and the overview mode settings.
            if (getIntent().getExtras().containsKey("use_wide_viewport")) {
                wideViewport = getIntent().getExtras().getBoolean("use_wide_viewport");
            }
            webDetailView.webView.getSettings().setUseWideViewPort(wideViewport);
            webDetailView.webView.getSettings().setLoadWithOverviewMode(wideViewport);
            webDetailView.loadUrl(url);
        } else {
            view = null;
        }
        configureItemActionBar(view, null);
        return view;
    }

    /**
     * Flipmag views get their own flipViews with DetailActivityFlipCounter as observer and count
     * as an added page. Any other view replaces the content directly.
     */
    final void showDetailView(View view, FeedItem item) {
        configureItemActionBar(view, item);
        if (view instanceof FlipmagDetailViewTablet) {
            flipViews = new DetailActivityFlipViews(this, this);

            flipObserver = new DetailActivityFlipCounter(this);
            flipViews.addFlipObserver(flipObserver);

            flipViews.setShouldHaveFlipToRefresh(false);

            flipViews.addFlippableView(-1, view);
            mAddedPageCount++;

            setContentView(flipViews);
        } else {
            setContentView(view);
        }
    }

    private static void markItemRead(FeedItem item, Section section) {
        // Only readable items not yet marked read are reported, so calling it again for the same
        // item sends nothing new.
        if (item != null && item.canRead && !item.isRead) {
            FlipboardManager.instance.markItemRead(section, item);
            FlipboardManager.instance.markItemRead(section, null);
        }
    }

    /**
     * The section fields are set only when a section is known, and no event is submitted when item
     * is null.
     */
    public static void logItemEntered(FeedItem item, Section section, String navFrom) {
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item);
        event.set(UsageEvent.CommonEventData.nav_from, navFrom);
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
            event.set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId);
            event.set(UsageEvent.CommonEventData.type, section.tocSection.feedType);
        }
        if (item != null) {
            // The set collects the remote ids of magazine links from the original flip of every
            // referring item, with duplicates dropped. For example, two referrers that both
            // flipped into magazine m1 plus one into m2 give "m1" and "m2" joined by a comma, in
            // HashSet order.
            if (item.referredByItems != null) {
                final Set<String> magazineIds = new HashSet<String>();
                for (FeedItem referringItem : item.referredByItems) {
                    if (referringItem.originalFlip != null && referringItem.originalFlip.sectionLinks != null) {
                        for (FeedSectionLink sectionLink : referringItem.originalFlip.sectionLinks) {
                            if (sectionLink.isMagazine()) {
                                magazineIds.add(sectionLink.remoteid);
                            }
                        }
                    }
                }

                if (!magazineIds.isEmpty()) {
                    event.set(UsageEvent.CommonEventData.magazine_list, Format.join(",", magazineIds));
                }
            }

            // Paywall status and access level are added only for subscription services, read from
            // the current user.
            if (Account.isSubscriptionService(item.contentService)) {
                User user = FlipboardManager.instance.user;
                event.set(UsageEvent.CommonEventData.partner_paywall_status, user.getEntitlementStatus(item.contentService)).
                        set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(item.contentService));
            }

            event.set(UsageEvent.CommonEventData.item_id, item.getIdString())
                    .set(UsageEvent.CommonEventData.item_type, item.type)
                    .set(UsageEvent.CommonEventData.item_partner_id, item.getPartnerID())
                    .set(UsageEvent.CommonEventData.url, item.sourceURL)
                    .set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle())
                    .set(UsageEvent.CommonEventData.source, item.getSource())
                    .set(UsageEvent.CommonEventData.server_properties, item.getAdditionalUsage())
                    .set(UsageEvent.CommonEventData.sponsored_campaign, item.sponsoredCampaign)
                    .submit();
        }
    }

    /**
     * flipCount receives the item's page count, and itemsInContext the flipmag page count, sent as
     * page_num only when above zero. success and time_spent are likewise set only when true or
     * positive.
     */
    public static void logItemViewed(FeedItem item, Section section, boolean success, int flipCount, int itemsInContext, long time, String navFrom) {
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.item);
        if (success) {
            event.set(UsageEvent.CommonEventData.success, 1);
        }

        event.set(UsageEvent.CommonEventData.flip_count, flipCount)
                .set(UsageEvent.CommonEventData.nav_from, navFrom);

        if (time > 0) {
            event.set(UsageEvent.CommonEventData.time_spent, time);
        }
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                    .set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId)
                    .set(UsageEvent.CommonEventData.type, section.tocSection.feedType);
        }
        if (itemsInContext > 0) {
            event.set(UsageEvent.CommonEventData.page_num, itemsInContext);
        }
        // This follows the same steps as logItemEntered, except that no source field is set. No
        // event is sent for a null item.
        if (item != null) {
            if (item.referredByItems != null) {
                final Set<String> magazineIds = new HashSet<String>();
                for (FeedItem referringItem : item.referredByItems) {
                    if (referringItem.originalFlip != null && referringItem.originalFlip.sectionLinks != null) {
                        for (FeedSectionLink sectionLink : referringItem.originalFlip.sectionLinks) {
                            if (sectionLink.isMagazine()) {
                                magazineIds.add(sectionLink.remoteid);
                            }
                        }
                    }
                }

                if (!magazineIds.isEmpty()) {
                    event.set(UsageEvent.CommonEventData.magazine_list, Format.join(",", magazineIds));
                }
            }

            if (Account.isSubscriptionService(item.contentService)) {
                User user = FlipboardManager.instance.user;
                event.set(UsageEvent.CommonEventData.partner_paywall_status, user.getEntitlementStatus(item.contentService)).
                        set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(item.contentService));
            }

            event.set(UsageEvent.CommonEventData.item_id, item.getIdString())
                    .set(UsageEvent.CommonEventData.item_type, item.type)
                    .set(UsageEvent.CommonEventData.item_partner_id, item.getPartnerID())
                    .set(UsageEvent.CommonEventData.url, item.sourceURL)
                    .set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle())
                    .set(UsageEvent.CommonEventData.server_properties, item.getAdditionalUsage())
                    .set(UsageEvent.CommonEventData.sponsored_campaign, item.sponsoredCampaign);
            event.submit();
        }
    }

    private void logItemTimeSpent(FeedItem currentItem, View oldView) {
        int pages = 0;
        // Only a flipmag view has a page count. Every other view reports 0, which leaves page_num
        // out of the event.
        if (oldView instanceof FlipmagDetailViewTablet) {
            pages = ((FlipmagDetailViewTablet) oldView).getNumberOfPages();
        }

        // Time gathered before earlier pauses is added to the stretch since the last start. For
        // example, 4000 ms saved by onPause plus a resume 2500 ms ago gives 6500 ms.
        long timeSpent = itemTimeSpent + SystemClock.elapsedRealtime() - itemStartRealtime;
        // discard implausible durations (more than 12 hours or negative)
        if (timeSpent > 43200000L || timeSpent < 0) {
            Log.mainLog.warn("time_spent on item_viewed event is too high/low to be accurate");
            FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "invalid_time_spent_on_item_viewed", 1);
            timeSpent = 0;
        }
        logItemViewed(currentItem, section, mItemViewSucceeded, mItemPageCount, pages, timeSpent, navFrom);

        // reset for new
        mItemViewSucceeded = false;
        mItemPageCount = 1;
        itemTimeSpent = 0;
        itemStartRealtime = SystemClock.elapsedRealtime();
    }

    private void configureItemActionBar(final View itemView, final FeedItem item) {
        // The tablet path needs an item with an id and a social_action_bar in the view. Every
        // other view with an action_bar gets the plain menu below. This path also reads
        // section.items, so section must be set.
        if (item != null && item.id != null && itemView.findViewById(R.id.social_action_bar) != null) {
            // which means it's a tablet layout
            final SocialBarTablet socialBar = (SocialBarTablet) itemView.findViewById(R.id.social_action_bar);
            FeedItem itemToSet = item;
            section.getItems();
            FeedItem containingItem = null;
            // The first section item whose children include this item's id becomes the container.
            // Items without children are skipped.
            for (FeedItem sectionItem : section.items) {
                if (sectionItem.items != null && !sectionItem.items.isEmpty()) {
                    boolean contained = false;
                    for (FeedItem childItem : sectionItem.items) {
                        if (childItem.id != null && childItem.id.equals(item.id)) {
                            contained = true;
                            break;
                        }
                    }
                    if (contained) {
                        containingItem = sectionItem;
                        break;
                    }
                }
            }
            // an album containing the item becomes the social bar's item
            if (containingItem != null && containingItem.isAlbum()) {
                itemToSet = containingItem;
            }

            socialBar.item = itemToSet;
            socialBar.sourceItem = itemToSet.getPrimaryItem();
            // The bar works on the original of the primary item when one exists, so likes and
            // comments go to the source post.
            socialBar.sourceItem = socialBar.sourceItem.original != null ? socialBar.sourceItem.original : socialBar.sourceItem;
            socialBar.section = section;
            // Items with no social context that are not Google Reader items use the flipboard
            // service config. All others use the service of their source item.
            if (!itemToSet.hasSocialContext() && !itemToSet.isGoogleReaderItem()) {
                socialBar.service = FlipboardManager.instance.getConfigService("flipboard");
            } else {
                socialBar.service = FlipboardManager.instance.getConfigService(socialBar.sourceItem.service);
            }
            // The bar observes both the source item and its commentary item, so status changes
            // update the bar while it is shown.
            socialBar.sourceItem.addObserver(socialBar);
            socialBar.commentaryItem = socialBar.sourceItem.getOriginal();
            socialBar.commentaryItem.addObserver(socialBar);
            socialBar.populateStatus(socialBar);
            socialBar.actionBar = (FLActionBar) socialBar.findViewById(R.id.action_bar);
            socialBar.actionBar.addHomeButton(false, false);
            socialBar.actionBar.setOverflowButtonStyle(FLActionBar$FLActionBarButtonStyle.GREY);
            FlipboardActivity activity = (FlipboardActivity) socialBar.getContext();
            FLActionBarMenu socialMenu = new FLActionBarMenu(socialBar.getContext());
            FeedItem original = socialBar.item.getPrimaryItem().getOriginal();
            socialMenu.addShareItems(activity, socialBar.section, original, FLActionBar$FLActionBarButtonStyle.GREY, true, socialBar.item);
            FeedActivity feedActivity = (FeedActivity) socialBar.getContext();
            ((FeedActivity) activity).addItemMenuItems(socialMenu, original, socialBar.section, feedActivity);
            socialBar.actionBar.setMenu(socialMenu);

            // The section button falls back to the origin section's display title when no button
            // title was passed, and its click opens the origin with the discovery extras.
            if (launchedBySStream && originSection != null) {
                Section origin = originSection;
                Bundle extras = contentDiscoveryExtras;
                String title = flipboardButtonTitle;
                Button button = (Button) socialBar.findViewById(R.id.section_button);
                button.setVisibility(View.VISIBLE);
                if (title == null) {
                    title = origin.getDisplayTitle();
                }
                if (title != null) {
                    button.setText(title);
                } else {
                    button.setText(origin.getDisplayTitle());
                }
                button.setOnClickListener(new SocialBarTabletOriginSectionClick(socialBar, origin, extras));
            }
        } else if (itemView.findViewById(R.id.action_bar) != null) {
            actionBar = (FLActionBar) itemView.findViewById(R.id.action_bar);
            if (actionBar != null) {
                FLActionBarMenu menu = new FLActionBarMenu(this);
                if (item != null) {
                    // Construct a new action bar menu if we have an item to use it with
                    if (item != null) {
                        // Add the like/reply/sharing buttons as appropriate to the current item
                        FLActionBarMenuItem menuItem;
                        // Image items use inverted button styles so the controls stay visible on
                        // the image page.
                        boolean isImage = item.type.equals("image");
                        if (isImage) {
                            actionBar.setOverflowButtonStyle(FLActionBar$FLActionBarButtonStyle.INVERTED);
                        }
                        FeedItem primaryItem = item.getPrimaryItem();
                        final ConfigService service;

                        // Items without social context use the flipboard service and act on the
                        // item itself. Other items act on their primary item with that item's
                        // service.
                        if (!item.hasSocialContext() && !item.isGoogleReaderItem()) {
                            service = FlipboardManager.instance.getConfigService("flipboard");
                            primaryItem = item;
                        } else {
                            service = FlipboardManager.instance.getConfigService(primaryItem.service);
                        }
                        /* Add the like button. */
                        if (primaryItem.canLike(service)) {
                            String likeLabel = JavaUtil.capitalize(SocialFormatter.getLikeVerb(this, service));
                            menuItem = menu.insertItem(0, 1, 0, likeLabel, 0);
                            menuItem.setIconRes(AndroidUtil.getLikeIconResource(service));
                            menuItem.applyButtonStyle(isImage ?
                                    FLActionBar$FLActionBarButtonStyle.INVERTED : FLActionBar$FLActionBarButtonStyle.NORMAL);
                            menuItem.checkable = true;
                            menuItem.setCheckedValue(primaryItem.isLiked());
                            menuItem.enabled = true;
                            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            menuItem.clickListener = new DetailActivityLikeClick(this, menu);
                            menuItem.getActionView().setContentDescription(likeLabel);
                        }

                        /* Add the reply button. */
                        if (primaryItem.canReply) {
                            menuItem = menu.addItemWithTitleRes(3, R.string.reply);
                            menuItem.setIconRes(AndroidUtil.getServiceIconResource(service));
                            menuItem.clickListener = new DetailActivityReplyClick(this, primaryItem);
                            menuItem.enabled = true;
                            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            menuItem.getActionView().setContentDescription(getString(R.string.reply));
                            menuItem.applyButtonStyle(isImage ?
                                    FLActionBar$FLActionBarButtonStyle.INVERTED : FLActionBar$FLActionBarButtonStyle.NORMAL);
                        }
                        addShareMenuItems(menu, item, service, isImage);
                    }

                    // Insert a paging button when pages are flipped
                    if (flipViews != null) {
                        FLActionBarMenuItem pageScrollerMenuItem = menu.addItemForTitleRes(R.string.menu_page_scroller);
                        pageScrollerMenuItem.clickListener = new DetailActivityNextPageClick(this);
                        pageScrollerMenuItem.enabled = true;
                        pageScrollerMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }

                    super.onCreateOptionsMenu(menu);
                } else if (imageUrl != null) {
                    menu.addItemForTitleRes(R.string.download_image).clickListener = new DetailActivityDownloadImageClick(this);
                }
                actionBar.setMenu(menu);

                if (launchedBySStream) {
                    actionBar.addSectionButton(originSection, contentDiscoveryExtras, flipboardButtonTitle);
                }

                // The social bar stays visible only when an item is shown.
                boolean hideSocialBar = true;
                if (item != null) {
                    hideSocialBar = false;
                }

                final SocialBarTablet socialActionBar = (SocialBarTablet) itemView.findViewById(R.id.social_action_bar);
                if (socialActionBar != null) {
                    if (hideSocialBar) {
                        socialActionBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Only flip mode saves the item id, since a direct view always shows its launch item. The
        // saved count covers flips made outside flipViews and inside it.
        int totalFlipCount = flipCount;
        if (flipViews != null) {
            if (displayedItem != null && displayedItem.id != null) {
                out.putString("extra_current_item", displayedItem.id);
            }
            totalFlipCount += flipViews.flipCount;
        }
        out.putInt("extra_flipcount", totalFlipCount);
    }

    final View createItemView(FeedItem item) {
        View view = null;
        if (item != null) {
            String type = item.type;
            MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(this, item);
            // Flipmag rendering needs a source magazine URL and some level of access. With NONE
            // access the item falls through to the type checks below.
            if (item.sourceMagazineURL != null && accessType != MeteringHelper.AccessType.NONE) {
                view = new FlipmagDetailViewTablet(this, item);
                flipmagMode = true;
            } else if ("image".equals(type)) {
                interceptTouches = false;
                // In tv mode with an item list, images use the tablet layout inside the flip
                // sequence. Otherwise a full image view is used, which closes with the popup
                // transition.
                if (FlipboardApplication.instance.tvMode && itemIds != null && !itemIds.isEmpty()) {
                    ImageDetailTabletView imageView = (ImageDetailTabletView) View.inflate(this, R.layout.image_detail_tablet, null);
                    imageView.setItem(item);
                    view = imageView;
                } else {
                    view = new ImageDetailView(this, item);
                    useCloseTransition = true;
                }
            } else if (item.type.equals("video")) {
                VideoDetailTabletView videoView = (VideoDetailTabletView) View.inflate(this, R.layout.video_detail_tablet, null);
                videoView.setItem(item);
                view = videoView;
            } else {
                // Items carrying both RSS text and a base URL use the RSS view. All others become
                // the web view, which replaces any earlier webDetailView reference.
                if (item.rssText != null && item.rssBaseURL != null) {
                    view = new RssDetailView(this, item);
                } else {
                    webDetailView = new WebDetailView(this, item);
                    view = webDetailView;
                }
            }
            configureItemActionBar(view, item);
        }
        return view;
    }

    /**
     * Returns null in direct mode or when the current index is past the last page.
     */
    private View getCurrentDetailView() {
        View view = null;
        if (flipViews != null && flipViews.getCurrentViewIndex() < flipViews.getNumberOfPages()) {
            view = flipViews.getFlippableContent(flipViews.getCurrentViewIndex());
        }
        return view;
    }

    @Override
    protected final String getPartnerId() {
        // The article's partner id is preferred, falling back to FeedActivity's value.
        if (displayedItem != null && displayedItem.article != null && displayedItem.article.partnerID != null) {
            return displayedItem.article.partnerID;
        }
        return super.getPartnerId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigurationChange();
    }

    @Override
    public final FLActionBar getFLActionBar() {
        // In flip mode the action bar lives inside the current page, so it is looked up there
        // rather than in the whole window.
        if (flipViews != null) {
            return (FLActionBar) flipViews.getChildAt(flipViews.getCurrentViewIndex()).findViewById(R.id.action_bar);
        } else {
            return (FLActionBar) findViewById(R.id.action_bar);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is detached before unplace so the manager's final changes do not call back
        // into a destroyed activity.
        if (mAdManager != null) {
            if (adManagerObserver != null) {
                mAdManager.removeObserver(adManagerObserver);
                adManagerObserver = null;
            }
            mAdManager.unplace(-1, false);
        }

        if (flipViews != null) {
            flipViews.removeFlipObserver(flipObserver);
        }

        if (flipViewObserver != null) {
            flipViews.removeFlipObserver(flipViewObserver);
            flipViewObserver = null;
        }

        View current = null;

        if (flipViews != null) {
            int cursor = flipViews.getCurrentViewIndex();
            if (flipViews.getNumberOfPages() > cursor) {
                current = flipViews.getFlippableContent(cursor);
            }
        }

        // onPause has already added the stretch since the last resume to itemTimeSpent. Resetting
        // the start stamp first keeps it from being counted twice in the final viewed event.
        itemStartRealtime = SystemClock.elapsedRealtime();
        logItemTimeSpent(displayedItem, current);

        String viewType = null;
        if (showingTermsOfUse) {
            viewType = "tos";
        } else if (showingPrivacyPolicy) {
            viewType = "privacy_policy";
        } else if (showingForgetPassword) {
            viewType = "forget_username_pwd";
        }

        // This pairs with the first-launch enter event sent in onCreate for terms, privacy or
        // account help pages.
        if (viewType != null) {
            UsageEvent event = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            event.set(UsageEvent.CommonEventData.type, viewType);
            event.submit();
        }

        if (webDetailView != null && webDetailView.getWebView() != null) {
            // Empty data replaces the page so the web view stops showing and running its content.
            webDetailView.getWebView().loadData("", "text/html", "utf-8");
        }

        if (snapshotBitmap != null) {
            snapshotBitmap = null;
        }
    }

    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        // The total includes one for this activity plus all recorded flips. For example, flipCount
        // 2 and flipViews.flipCount 3 give 6.
        int totalFlipCount = flipCount + 1;
        if (flipViews != null) {
            totalFlipCount += flipViews.flipCount;
        }
        returnIntent.putExtra("usage_intent_extra_flipcount", totalFlipCount);
        // The last item id is returned only when a list of item ids was passed in.
        if (itemIds != null && !itemIds.isEmpty() && displayedItem != null && displayedItem.id != null) {
            returnIntent.putExtra("extra_result_item_id", displayedItem.id);
        }
        // The active time is FeedActivity's total, plus the running stretch when resumeTime is
        // set, plus the time reported by child activities.
        long activeTime = activeTimeMillis;
        if (resumeTime > 0) {
            activeTime += System.currentTimeMillis() - resumeTime;
        }
        returnIntent.putExtra("extra_result_active_time", activeTime + extraActiveTime);
        if (getCurrentDetailView() instanceof FlipmagDetailViewTablet) {
            returnIntent.putExtra("extra_result_is_flipmag", true);
        }
        returnIntent.putExtra("pages_since_last_ad", pagesSinceLastAd);
        // The result must be set before super.finish for the caller to receive it.
        setResult(3, returnIntent);
        super.finish();

        // The close animation is applied after finish, as the platform needs for transition
        // overrides.
        if (useCloseTransition) {
            overridePendingTransition(0, R.anim.popup_close);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            final Bundle extras = data.getExtras();
            if (extras != null) {
                // Child activities return the same extras this activity writes in finish, so time
                // and flips from nested screens add up here.
                extraActiveTime += extras.getLong("extra_result_active_time", 0);
                flipCount += extras.getInt("usage_intent_extra_flipcount", 0);
            }
        }
    }

    @Override
    protected final String getItemUrl() {
        if (displayedItem != null && displayedItem.article != null && displayedItem.article.url != null) {
            return displayedItem.article.url;
        }
        return super.getItemUrl();
    }

    /**
     * Consumes the search key so no search UI opens over the item.
     */
    @Override
    public boolean onSearchRequested() {
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball input is consumed and never reaches the pages.
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In tv flip mode a two-finger pinch shrinks the page and can close it. Outside that mode,
        // only the intercept flag for web pages is updated.
        if (FlipboardApplication.instance.tvMode && !directView) {
            final int action = ev.getAction();
            if (ev.getPointerCount() >= 2) {
                double dx = Math.abs(ev.getX(0) - ev.getX(1));
                double dy = Math.abs(ev.getY(0) - ev.getY(1));
                // This is the straight-line distance between the first two pointers, recomputed on
                // every multi-touch event.
                currentPinchDistance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

                ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                if (contentView == null || contentView.getChildCount() == 0) {
                    return false;
                }

                // paint a copy of the last bitmap under the content view
                if (openedFromSectionFragment && snapshotBitmap != null) {
                    contentView.setBackgroundDrawable(new BitmapDrawable(getResources(), snapshotBitmap));
                }

                View target = contentView.getChildAt(0);
                // The scale is the current distance over the starting one, capped at 1 so the page
                // only shrinks. For example, a start of 400 and a current of 300 give 0.75.
                if (initialPinchDistance > 0) {
                    float factor = (float) (currentPinchDistance / initialPinchDistance);
                    if (factor > 1) {
                        factor = 1;
                    }

                    target.setScaleX(factor);
                    target.setScaleY(factor);
                }
            }

            // The current distance becomes the starting point when a second pointer lands.
            if ((ev.getPointerCount() == 2 && action == MotionEvent.ACTION_DOWN) // initial touch as soon as a second pointer hits the screen
                    || action == MotionEvent.ACTION_POINTER_2_DOWN) {
                initialPinchDistance = currentPinchDistance;
            }

            if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                // close this if we have a good pinch value
                if (initialPinchDistance > 0 && currentPinchDistance <= (initialPinchDistance * 1.1)) {
                    if (openedFromWidget) {
                        returnToLaunch();
                    } else {
                        useCloseTransition = true;
                        finish();
                    }
                    return true;
                }
                // A release that does not close clears the start, so the next pinch measures
                // afresh.
                initialPinchDistance = 0;
            }

            // Multi-pointer events return here without reaching the views, so pages never see the
            // pinch.
            if (ev.getPointerCount() > 1) {
                // multi-touch events are consumed here
                return false;
            }
        } else if (webDetailView != null) {
            // Touches are intercepted when there is no web view, when it is scrolled to its left
            // edge, or when more than one finger is down. A web view scrolled sideways therefore
            // keeps single-finger drags for itself.
            interceptTouches = webDetailView.getWebView() == null ||
                    webDetailView.getWebView().getScrollX() == 0 ||
                    ev.getPointerCount() > 1;
        }

        boolean dispatchTouchEvent;
        // An IllegalArgumentException from dispatch is logged and reported as unhandled instead of
        // crashing the activity.
        try {
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            dispatchTouchEvent = false;
            Log.mainLog.error(e);
        }
        return dispatchTouchEvent;
    }

    @Override
    public void startActivity(Intent intent) {
        // flipmag links are not opened from here
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW) && intent.getCategories() != null &&
                intent.getCategories().contains(Intent.CATEGORY_BROWSABLE) && intent.getDataString() != null &&
                intent.getDataString().contains("flipmag://")) {
            return;
        } else {
            // Every intent other than a browsable flipmag view link is started as usual.
            super.startActivity(intent);
        }
    }

    /**
     * Tracks item changes after a flip and loads neighbouring pages when needed
     */
    public final void onFlip(FlipTransitionBase.Direction dir) {
        // Flips are possible only in flip mode. Direct views never reach the code below.
        if (flipViews == null) {
            return;
        }

        View currentView = getCurrentDetailView();
        FeedItem currentItem = null;
        if (currentView != null && currentView instanceof DetailView) {
            currentItem = ((DetailView) currentView).getItem();
        }

        boolean sameItem = false;
        // Pages without an item, such as ads or interstitials, leave currentItem null. That counts
        // as not the same item and can trigger loading more pages, but no item change is logged.
        if (currentItem != null) {
            sameItem = currentItem.equals(displayedItem);
            if (sameItem) {
                mItemFlipCount++;
                mItemPageCount++;
            } else {
                final FeedItem lastItem = displayedItem;
                displayedItem = currentItem;
                int currentIndex = flipViews.getCurrentViewIndex();
                // The page just left lies behind the flip direction: one below the current index
                // for NEXT, one above for PREVIOUS. Its page count is used when logging the item
                // that was left.
                int nearestViewIndex;
                if (dir == FlipTransitionBase.Direction.NEXT) {
                    nearestViewIndex = currentIndex - 1;
                } else {
                    nearestViewIndex = currentIndex + 1;
                }
                View nearestView = null;
                if (flipViews != null && flipViews.getNumberOfPages() > nearestViewIndex && nearestViewIndex >= 0) {
                    nearestView = flipViews.getFlippableContent(nearestViewIndex);
                }

                markItemRead(displayedItem, section);
                logItemTimeSpent(lastItem, nearestView);
                logItemEntered(currentItem, section, navFrom);

                if (displayedItem.contentService != null && displayedItem.contentService.equals("nytimes")) {
                    MeteringHelper.markArticleRead(this, currentItem);
                }

                // Each new item resets the ad manager in the background with the new page index.
                FlipboardManager.instance.runInBackground("DetailActivity:onFlipWillComplete",
                        new DetailActivityNewItemAdResetter(this, currentIndex));
            }
        }
        if (!sameItem) {
            int pagesAhead;
            int currentIndex = flipViews.getCurrentViewIndex();
            int totalPages = flipViews.getNumberOfPages();
            Object[] pageLogArgs = {totalPages, currentIndex};

            if (dir == FlipTransitionBase.Direction.NEXT) {
                // This counts the pages still ahead. For example, with 5 pages at index 3, NEXT
                // leaves 1 ahead; with mMaxAdPages 2, more pages load. PREVIOUS loads only at
                // index 0.
                pagesAhead = (totalPages - currentIndex - 1);
            } else {
                pagesAhead = currentIndex;
            }

            Object[] directionLogArgs = {dir, pagesAhead};

            boolean loadMorePages = dir == FlipTransitionBase.Direction.NEXT
                    && pagesAhead < mMaxAdPages && flipViews.getNumberOfPages() > 0
                    || dir == FlipTransitionBase.Direction.PREVIOUS && pagesAhead <= 0;

            // The number of added pages caps how far ahead pages are built, so the flip sequence
            // stays within mMaxFlipAhead plus one item pages.
            if (loadMorePages && (mAddedPageCount <= mMaxFlipAhead)) {
                flipboardManager.runOnMainThread(new DetailActivityMorePagesLoader(this, dir));
            }
        }
    }

    /**
     * Insert a new set of pages into the flipview to simulate next/prev item navigation
     */
    final void loadMorePages(FlipTransitionBase.Direction dir) {
        int insertIndex = -1;
        int numberOfPages = flipViews.getNumberOfPages();
        // The scan starts at the end of the sequence in the flip direction and moves inward until
        // it finds a page with an item. A road block ends the scan, so nothing is added past it.
        int pageIndex = dir == FlipTransitionBase.Direction.PREVIOUS ? 0 : numberOfPages - 1;
        int currentlyDisplayedItemIndex = -1;
        boolean hitResultPage = false;
        while (!hitResultPage && pageIndex >= 0 && pageIndex < numberOfPages) {
            View page = flipViews.getFlippableContent(pageIndex);

            if (page instanceof RoadBlock) {
                break;
            }

            hitResultPage = page instanceof DetailView;
            if (hitResultPage) {
                FeedItem item = ((DetailView) page).getItem();
                // The neighbour is the next or previous id in itemIds. For example, with ids [a,
                // b, c] and b at the far end, NEXT gives index 2, which is c.
                currentlyDisplayedItemIndex = itemIds.indexOf(item.id);
                currentlyDisplayedItemIndex += dir == FlipTransitionBase.Direction.NEXT ? 1 : -1;
            } else {
                pageIndex += dir == FlipTransitionBase.Direction.NEXT ? -1 : 1;
            }
        }

        FeedItem lastItem = null;
        // An index outside itemIds, or an id the section cannot find, leaves lastItem null and
        // adds nothing.
        if (currentlyDisplayedItemIndex >= 0 && currentlyDisplayedItemIndex < itemIds.size()) {
            final String lastItemId = itemIds.get(currentlyDisplayedItemIndex);
            lastItem = section.findItem(lastItemId);
        }

        // append at the end for the next direction, insert at the start otherwise
        if (dir != FlipTransitionBase.Direction.NEXT) {
            insertIndex = 0;
        }

        // Check if the current partner item needs to be metered and insert an interstitial.
        if (lastItem != null && nytimesInitialItem) {
            // Is the current view an interstitial?
            View view = flipViews.getFlippableContent(flipViews.getCurrentViewIndex());
            // Metering pages are added only when the current page is not already one. A COUNTED
            // item is preceded by an interstitial and a NONE item by a road block; either takes
            // the place of the item page on this call.
            if (!(view instanceof Interstitial) && !(view instanceof RoadBlock)) {
                MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(this, lastItem);
                if (accessType == MeteringHelper.AccessType.COUNTED) {
                    // Then insert the interstitial page.
                    Interstitial interstitialView = (Interstitial) View.inflate(this, R.layout.interstitial, null);
                    String sectionTitle = section.getDisplayTitle();
                    interstitialView.titleView.setText(lastItem.getTitle());
                    interstitialView.subtitleView.setText(sectionTitle);
                    // dateCreated is in seconds and is multiplied by 1000 to give the milliseconds
                    // that formatRelativeTime expects.
                    String date = String.valueOf(JavaUtil.formatRelativeTime(interstitialView.getContext(), lastItem.dateCreated * 1000L));
                    String authorDisplayName = lastItem.getAuthorDisplayName();
                    if (authorDisplayName != null) {
                        interstitialView.descriptionView.setText(authorDisplayName + " | " + date.toUpperCase());
                    } else {
                        interstitialView.descriptionView.setText(date.toUpperCase());
                    }
                    flipViews.addFlippableView(insertIndex, interstitialView);
                    lastItem = null;
                } else if (accessType == MeteringHelper.AccessType.NONE) {
                    // Then insert the roadblock page.
                    flipViews.addFlippableView(insertIndex, View.inflate(this, R.layout.road_block, null));
                    lastItem = null;
                }
            }
        }

        // Only item pages count toward mAddedPageCount, which caps further loading in onFlip.
        if (lastItem != null) {
            flipViews.addFlippableView(insertIndex, createItemView(lastItem));
            mAddedPageCount++;

            int totalPages = flipViews.getNumberOfPages();
            if (FlipboardApplication.instance.tvMode && openedFromSectionFragment) {
                sendDetailSnapshotMessage();
            }

            Object[] pageLogArgs = {totalPages, flipViews.getCurrentViewIndex()};
        }
    }

    @Override
    protected final void setupOrientation() {
        // Flipmag mode keeps one device model in portrait and uses the inherited orientation rule
        // everywhere else. Other items follow the user's orientation setting.
        if (flipmagMode) {
            // Amazon KFTT devices are kept in portrait orientation
            if (Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.setupOrientation();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void onCloseCornerPressed(View ignored) {
        // A synthetic home menu item is built so the close corner goes down the same path as the
        // up button.
        onOptionsItemSelected(new FLActionBarMenuItem(DetailActivity.this, Menu.NONE, android.R.id.home, Menu.NONE, null));
    }

    public void onDetailImageClicked(View imageView) {
        // Taps during scrolling or dragging are ignored, and the view's tag must hold the FeedItem
        // to open.
        if (!FlipboardManager.instance.isTouchScrolling() && !FlipboardManager.instance.isTouchDragging() &&
                imageView.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) imageView.getTag();
            if (item.type.equals("image")) {
                Intent intent = new Intent(this, DetailActivityStayOnRotation.class);
                intent.putExtra("extra_current_item", item.getIdString());
                intent.putExtra("sid", section.tocSection.remoteid);
                // Children are started for a result, so their flip count and active time come back
                // through onActivityResult.
                startActivityForResult(intent, 101);
            } else if (item.type.equals("video")) {
                // Play video
                String service = item.videoService;
                if (YouTubeHelper.isAvailable() && service != null && service.equals("youtube")) {
                    String url = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
                    // The video id is the v query parameter of the site URL, or of the source URL
                    // when there is no site URL.
                    String videoId = Uri.parse(url).getQueryParameter("v");
                    Intent intent = new Intent(DetailActivity.this, YouTubePlayerActivity.class);
                    intent.putExtra("youtube_video_id", videoId);
                    intent.putExtra("extra_current_item", item.getIdString());
                    intent.putExtra("sid", section.tocSection.remoteid);
                    intent.putExtra("fromInsideitem", true);
                    Log youTubeLog = YouTubeHelper.log;
                    startActivityForResult(intent, 101);
                } else {
                    VideoUtil.playVideo(this, item, section.tocSection.remoteid, false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The time since the last resume is added to both the visible total and the current item's
        // total. logItemTimeSpent later reads the item total.
        long time = SystemClock.elapsedRealtime();
        visibleTime += time - resumeRealtime;
        itemTimeSpent += time - itemStartRealtime;
        if (flipViews != null && flipViews.getNumberOfPages() > 0) {
            // A metered session paused on an interstitial or road block finishes, so returning
            // never resumes on a paywall page.
            if (nytimesInitialItem) {
                View currentView = flipViews.getFlippableContent(flipViews.getCurrentViewIndex());
                if (currentView instanceof RoadBlock || currentView instanceof Interstitial) {
                    // leave when paused on a roadblock or interstitial page
                    finish();
                }
            }
        }

        if (FlipboardManager.isSamsungBuild && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both stamps restart here so time spent in the background is never counted.
        itemStartRealtime = resumeRealtime = SystemClock.elapsedRealtime();

        final int currentViewIndex = (flipViews != null) ? flipViews.getCurrentViewIndex() : 0;
        // Ads are refreshed in the background for the current page. In direct mode index 0 is
        // passed, and refreshAds returns early because flipViews is null.
        FlipboardManager.instance.runInBackground("DetailActivity:onResume", new DetailActivityResumeAdRefresher(this, currentViewIndex));

        if (FlipboardManager.isSamsungBuild && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onResume();
        }

        if (FlipboardApplication.instance.tvMode && openedFromSectionFragment) {
            sendDetailSnapshotMessage();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (flipViews != null) {
            // The restored count adds one. For example, a saved 4 becomes 5, stored in flipViews
            // when it exists and in flipCount otherwise.
            flipViews.flipCount = savedInstanceState.getInt("extra_flipcount") + 1;
        } else {
            flipCount = savedInstanceState.getInt("extra_flipcount") + 1;
        }
    }

    @Override
    public void onBackPressed() {
        boolean handledByWebView;
        // The web view's history is used first, from the direct view or from the current flip
        // page.
        if (directView && contentView != null && contentView instanceof WebDetailView) {
            handledByWebView = ((WebDetailView) contentView).goBack();
        } else {
            View detailView = getCurrentDetailView();
            handledByWebView = detailView instanceof WebDetailView && ((WebDetailView) detailView).goBack();
        }
        if (handledByWebView) {
            return;
        }
        // Next, the topmost back-stack fragment is removed and the stack popped. Only when neither
        // applies does the activity go back as usual.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            FragmentManager.BackStackEntry topEntry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            Fragment topFragment = getSupportFragmentManager().findFragmentById(topEntry.getId());
            if (topFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(topFragment).commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    public void onShareClicked(View v) {
        // Only views whose tag holds a FeedItem start a share. Other taps do nothing.
        if (v.getTag() != null && v.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) v.getTag();
            SocialHelper.shareWithService(this, section, item);
            return;
        }
    }

    /**
     * Creates the ad manager lazily and updates it for the current page.
     */
    final void refreshAds(int currentIndex, boolean resetAds) {
        // Runs on background tasks and ends early without a displayed item or flipViews. It
        // creates, replaces or keeps the manager, attaches the observer once, and reports the
        // current flipmag page.
        DetailActivityAdManagerObserver newObserver = null;
        boolean loadAds = true;
        FeedItem currentMagazine = displayedItem;
        if (currentMagazine == null || flipViews == null) {
            return;
        }

        if (mAdManager == null) {
            synchronized (adLock) {
                // The second check inside the lock handles another task that created the manager
                // first. The late task then skips the reset below so ads are not loaded twice.
                if (mAdManager == null) {
                    mAdManager = FLAdManager.create(section.tocSection.remoteid, currentMagazine);
                } else {
                    loadAds = false;
                }
            }
        } else if (resetAds) {
            // Replacing the manager detaches the old observer and unplaces the old ads, so one
            // attached observer remains.
            synchronized (adLock) {
                if (adManagerObserver != null) {
                    mAdManager.removeObserver(adManagerObserver);
                    adManagerObserver = null;
                }
                mAdManager.unplace(-1, false);
                mAdManager = FLAdManager.create(section.tocSection.remoteid, currentMagazine);
            }
        } else {
            loadAds = false;
        }

        if (adManagerObserver == null) {
            synchronized (adLock) {
                if (adManagerObserver == null) {
                    newObserver = new DetailActivityAdManagerObserver(this);
                    adManagerObserver = newObserver;
                }
            }
        }

        // The observer is added outside the lock, and only by the task that created it, so it is
        // never registered twice.
        if (newObserver != null) {
            mAdManager.addObserver(newObserver);
        }

        if (loadAds) {
            // Only a newly created manager is reset. It starts from the current page and the
            // carried-over count of pages since the last ad.
            mAdManager.reset(currentIndex, pagesSinceLastAd);
        }

        View currentDetailView = flipViews.getCurrentView().getChild();
        if (currentDetailView instanceof FlipmagDetailViewTablet) {
            FlipmagDetailViewTablet flipmagDetailView = (FlipmagDetailViewTablet) currentDetailView;
            int index = flipmagDetailView.getCurrentViewIndex();

            // Any ad already placed on this flipmag page is passed along. pagesSinceLastAd then
            // takes the manager's count, so finish can return it.
            Ad oldAd = mAdsByPage.get(index);
            mAdManager.onPageShown(index, oldAd, 0);
            pagesSinceLastAd = mAdManager.pagesShown;
        }
    }

    @Override
    public final String getUsageType() {
        return "item";
    }

    @Override
    public final boolean handleBackPress() {
        // Widget launches have no screen of this app beneath them, so back and up both go to the
        // launch screen.
        if (openedFromWidget) {
            returnToLaunch();
            return true;
        } else {
            return super.handleBackPress();
        }
    }

    @Override
    public final void navigateUp() {
        if (openedFromWidget) {
            returnToLaunch();
        } else {
            super.navigateUp();
        }
    }

    private void returnToLaunch() {
        Intent launchIntent = LaunchActivity.createLaunchIntent(this);
        // The launch screen is brought to the front and everything above it is cleared. In tv mode
        // it opens on page 1.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (FlipboardApplication.instance.tvMode) {
            launchIntent.putExtra("page", 1);
        }
        startActivity(launchIntent);
        if (FlipboardApplication.instance.isPhone()) {
            overridePendingTransition(R.anim.activity_no_change, R.anim.activity_pop_anim);
        }
        // This screen finishes after the launch intent starts, so it does not stay in the back
        // stack.
        finish();
    }

    @Override
    public final List<FeedItem> getFeedItems() {
        // Returns a one-item list of displayedItem, which holds null when no item is displayed.
        return Collections.singletonList(displayedItem);
    }
}
