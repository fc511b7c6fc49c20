/*
 * Schedules ads into a paged section. It queries an ad server, holds one fetched ad until enough
 * pages have been shown, gives it a page slot, and reports impressions, skipped and unplaced ads,
 * clicks, metrics and third-party tracking URLs. reset must run first: it reads the ad preference,
 * clears all state and sends the first query. The caller then reports page requests through
 * onPageRequested and shown pages through onPageShown, polls isAdReady and takeAsset for the next
 * non-native ad, and calls unplace to release one. Shared state is guarded by synchronizing on the
 * manager, and most network reports are issued after the lock is released.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.GroupFranchiseMeta;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.Download$Data;
import flipboard.io.DownloadManager;
import flipboard.model.FlintObject;
import flipboard.model.Ad;

import flipboard.model.FeedItem;
import flipboard.util.AndroidUtil;
import flipboard.util.Connectivity;
import flipboard.util.Log;
import flipboard.util.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;

/**
 * Observers get AD_RECEIVED with the ad for every accepted non-native reply, and for a native
 * reply only while no currentAd is held.
 */
public class FLAdManager extends Observable<FLAdManager, FLAdManager$Message, Ad> {

    public static final Log LOG = Log.getLogger("admanager");

    /**
     * Read from the enable_ads preference in reset and false until the first reset, so the page,
     * take and unplace methods return early before then.
     */
    private boolean adsEnabled;

    private final String sectionId;

    /**
     * Page the franchise starts on; takeAsset adds the ad's min_pages_before_shown to it to choose
     * the ad's slot.
     */
    public int franchisePage;

    public GroupFranchiseMeta franchiseMeta;

    private final FeedItem feedItem;

    // pages shown since the last ad request; reset() seeds it with the initial page count
    public volatile int pagesShown;

    /**
     * Sum of pageFill over newly counted pages; set back to 0, or to the shown page's fill, when a
     * new query starts.
     */
    public volatile int fillCount;

    /**
     * Highest page counted into pagesShown, or -1 when none yet; a page is counted only if it lies
     * beyond this one.
     */
    private volatile int lastPage;

    /**
     * Ad most recently given a page by takeAsset or handed out as native; onPageShown asks for a
     * new ad only once one exists.
     */
    volatile Ad lastDisplayedAd;

    /**
     * Page last passed to onPageShown, -1 after reset; the walk for skipped ads starts here.
     */
    private volatile int currentPage;

    /**
     * Native ad handed to observers and not yet shown; while it is set, further native replies are
     * reported unplaced and onPageShown sends no query.
     */
    public Ad currentAd;

    /**
     * Fetched non-native ad waiting for takeAsset; only one is held, so a reply arriving while it
     * is set is reported unplaced.
     */
    volatile FLAdManager$AdAsset pendingAsset;

    /**
     * Ads placed by takeAsset, indexed by page so that skipped ones can be found.
     */
    private FLAdManager$AdPageIndices pageIndices;

    /**
     * Observer of the latest query, or null when none is in flight; a reply reaching any other
     * observer is reported unplaced.
     */
    volatile Flap$TypedResultObserver<Ad> pendingQuery;

    /**
     * Pages asked for through onPageRequested since the last onPageShown, in call order;
     * onPageShown walks them and then clears them.
     */
    private List<Integer> requestedPages;

    private List<Long> requestTimes;

    /**
     * Uses the fixed width and height configured for the current orientation or, when that width
     * is 0, the screen size less the width and height padding.
     */
    public static Point getAdSize() {
        Point adSize;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        Configuration config = FlipboardApplication.instance
                .getApplicationContext().getResources()
                .getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (flipboardManager.landscapeWidth == 0) {
                adSize = new Point(AndroidUtil.getScreenWidthPixels()
                        - flipboardManager.widthPadding, AndroidUtil
                        .getScreenHeightPixels() - flipboardManager.heightPadding);
            } else {
                adSize = new Point(flipboardManager.landscapeWidth,
                        flipboardManager.landscapeHeight);
            }
        } else {
            if (flipboardManager.portraitWidth == 0) {
                adSize = new Point(AndroidUtil.getScreenWidthPixels()
                        - flipboardManager.widthPadding, AndroidUtil
                        .getScreenHeightPixels() - flipboardManager.heightPadding);
            } else {
                adSize = new Point(flipboardManager.portraitWidth,
                        flipboardManager.portraitHeight);
            }
        }
        return new Point((int) adSize.x, (int) adSize.y);
    }

    public static FLAdManager create(String sectionId) {
        return new FLAdManager(sectionId, null, null);
    }

    public static FLAdManager create(String sectionId, FeedItem feedItem) {
        return new FLAdManager(sectionId, feedItem, null);
    }

    public static FLAdManager create(String sectionId, GroupFranchiseMeta franchiseMeta) {
        return new FLAdManager(sectionId, null, franchiseMeta);
    }

    private FLAdManager(final String sectionId, FeedItem feedItem, GroupFranchiseMeta franchiseMeta) {
        this.sectionId = sectionId;
        this.feedItem = feedItem;
        this.franchiseMeta = franchiseMeta;
    }

    /**
     * Must run before the other instance methods, because it creates the page index and request
     * lists they use. Example: reset(3, 3) clears state, sets pagesShown to 3 and, if ads are
     * enabled, queries for page 3 with reset true and 3 pages between.
     */
    public final void reset(int startPage, int numPages) {
        // Runs with the previous adsEnabled value, so it does nothing on the first call; later it
        // reports a pending ad as unplaced and drops any in-flight query without asking for
        // another.
        unplace(-1, false);

        pendingAsset = null;
        currentAd = null;
        pagesShown = numPages;
        fillCount = 0;
        lastPage = -1;
        lastDisplayedAd = null;
        pendingQuery = null;
        currentPage = -1;
        pageIndices = new FLAdManager$AdPageIndices();
        requestedPages = new ArrayList<Integer>();
        requestTimes = new ArrayList<Long>();

        // The preference is read on every reset, so a change to it takes effect at the next reset.
        adsEnabled = FlipboardManager.instance.preferences.getBoolean("enable_ads", true);
        if (adsEnabled) {
            requestAd(true, startPage, null, numPages, null, null);
        }
    }

    /**
     * A section page was shown, with no ad of its own known to the caller.
     */
    public final void onPageShown(int page) {
        onPageShown(page, null, 0);
    }

    /**
     * numPages is the page now shown. The first pass reports as SKIPPED the placed ads jumped over
     * between consecutive requested pages; the second updates the counters and either sends the
     * next query or only reports the shown ad's impression.
     */
    public final void onPageShown(final int numPages, Ad pageAd, int pageFill) {
        boolean request = false;
        String requestObjectId = null;
        int requestFill = -1;
        FLAdManager$ImpressionEvent requestEvent = null;
        List<String> requestUrls = null;

        if (!adsEnabled) {
            return;
        }

        List<Runnable> runnables = null;
        synchronized (this) {
            // prev starts at the last shown page (-1 after reset) and steps through each requested
            // page in order, so each hop is checked once.
            int prev = currentPage;
            for (int requestedPage : requestedPages) {
                if (requestedPage != prev) {
                    boolean endInclusive = true;
                    // ads placed between the previous and the requested page are reported as skipped
                    if (requestedPage > prev) {
                        // The hop that ends on the page now shown leaves that page's key out, so
                        // an ad with a display asset placed there is not counted as skipped.
                        if (requestedPage == numPages) {
                            endInclusive = false;
                        }
                        // Keys are page*2, or page*2-1 without a display asset. Example: prev 3
                        // and requested 6, shown as 6, give keys in (6, 12): ads on pages 4 and 5
                        // and asset-less ones on pages 4 to 6, but not a page 6 ad keyed 12.
                        final NavigableMap<Integer, FLAdManager$AdAsset> pageMap = pageIndices.pages.subMap(prev*2, false, requestedPage*2, endInclusive);
                        if (pageMap != null) {
                            if (runnables == null) {
                                runnables = new ArrayList<Runnable>();
                            }
                            runnables.add(new Runnable() {

                                @Override
                                public void run() {
                                    for (FLAdManager$AdAsset asset : pageMap.values()) {
                                        sendImpression(asset.ad.impression_value, FLAdManager$ImpressionEvent.SKIPPED, asset.ad.impression_tracking_urls);
                                    }
                                }
                            });
                        }
                    } else {
                        if (requestedPage == numPages) {
                            endInclusive = false;
                        }
                        // Going back, for example from prev 8 to a requested page 5 that is not
                        // the one shown, keys in [10, 16) match ads on pages 5 to 7 and asset-less
                        // ones on pages 6 to 8.
                        final NavigableMap<Integer, FLAdManager$AdAsset> pageMap = pageIndices.pages.subMap(requestedPage * 2, endInclusive, prev * 2, false);
                        if (pageMap != null) {
                            if (runnables == null) {
                                runnables = new ArrayList<Runnable>();
                            }
                            runnables.add(new Runnable() {

                                @Override
                                public void run() {
                                    for (FLAdManager$AdAsset asset : pageMap.values()) {
                                        sendImpression(asset.ad.impression_value, FLAdManager$ImpressionEvent.SKIPPED, asset.ad.impression_tracking_urls);
                                    }
                                }
                            });
                        }
                    }
                }
                prev = requestedPage;
            }
            requestedPages.clear();
            requestTimes.clear();
        }
        // Skip reports run after the lock is released, so their network requests are not issued
        // while holding it.
        if (runnables != null) {
            for (Runnable r : runnables) {
                r.run();
            }
        }

        synchronized (this) {
            currentPage = numPages;
            if (pageAd != null) {
                // A specific ad was displayed on the page.  We can ask for another one to prepare it for display, if we don't have one already
                requestObjectId = pageAd.impression_value;
                requestEvent = FLAdManager$ImpressionEvent.IMPRESSION;
                requestUrls = pageAd.impression_tracking_urls;
                // An ad shown now is no longer waiting, so a later native reply can be accepted
                // again.
                if (pageAd == currentAd) {
                    currentAd = null;
                }
                // Applies only when nothing is fetched or in flight, an ad was placed or handed
                // out before, no native ad is waiting and there is no franchise; the count
                // restarts at this page and the impression goes out with the new query instead of
                // on its own.
                if (pendingAsset == null && pendingQuery == null && lastDisplayedAd != null && currentAd == null && franchiseMeta == null) {
                    pagesShown = 0;
                    fillCount = 0;
                    lastPage = numPages;
                    request = true;
                }
            } else {
                // A recycled page was displayed (ad or not).  Ask for a new ad if we haven't asked before, or if the page is new
                if (lastPage < 0 || numPages > lastPage) {
                    // Revisiting an earlier page or the same page adds nothing to pagesShown or
                    // fillCount.
                    ++pagesShown;
                    fillCount += pageFill;
                    lastPage = numPages;
                }
                // Once paging reaches the last displayed ad's page, the next query starts.
                // Example: ad on page 7 and page 7 shown, so pagesShown becomes 1 and the query
                // reports 0 pages between.
                if (pendingAsset == null && pendingQuery == null && lastDisplayedAd != null && numPages >= lastDisplayedAd.getPage() &&
                        currentAd == null && franchiseMeta == null) {
                    request = true;
                    pagesShown = 1;
                    fillCount = pageFill;
                    requestFill = 0;
                    lastPage = numPages;
                }
            }
        }
        if (request) {
            // Both paths pass 0 pages between: requestFill in the plain-page path, and pagesShown
            // just set to 0 in the shown-ad path.
            requestAd(false, numPages, requestObjectId, requestFill < 0 ? pagesShown : requestFill, requestEvent, requestUrls);
        } else if (requestObjectId != null) {
            // Without a new query, the shown ad's impression and its tracking URLs are reported on
            // their own.
            sendImpression(requestObjectId, requestEvent, pageAd.impression_tracking_urls);
        }
    }

    /**
     * Only queues the page and time; nothing is reported until the next onPageShown walks the
     * queue.
     */
    public final void onPageRequested(final int pageNumber) {
        if (!adsEnabled) {
            return;
        }

        synchronized (this) {
            requestedPages.add(pageNumber);
            requestTimes.add(System.currentTimeMillis());
        }
    }

    /**
     * Sends an ad query and installs its observer as pendingQuery. objectId and event, when given,
     * report an earlier ad's outcome in the same query; pagesBetween is passed through as given.
     */
    private void requestAd(final boolean reset, final int page, final String objectId, final int pagesBetween, final FLAdManager$ImpressionEvent event, final List<String> trackingUrlsToSend) {
        Flap$TypedResultObserver<Ad> observer = new Flap$TypedResultObserver<Ad>() {
            public void notifySuccess(Ad ad) {
                boolean acceptAd;
                Ad.Asset assetToLoad = null;
                // A quick check without the lock comes first; getAdSize is then computed outside
                // the lock and the check is repeated under it, since unplace or a newer requestAd
                // can replace pendingQuery in between.
                if (this != pendingQuery) {
                    acceptAd = false;
                } else {
                    Point size = getAdSize();
                    synchronized (FLAdManager.this) {
                        if (this != pendingQuery) {
                            acceptAd = false;
                        } else {
                            // Clearing it marks the query as answered, which lets onPageShown or
                            // unplace start a new one.
                            pendingQuery = null;
                            // Only one fetched ad is held; a reply that arrives while one is
                            // pending is reported unplaced below.
                            if (ad == null || pendingAsset != null) {
                                acceptAd = false;
                            } else {
                                ad.setTime(System.currentTimeMillis());
                                // Non-native ads get the asset that best fits the current ad size
                                // and wait in pendingAsset for takeAsset; native ads bypass that
                                // slot.
                                if (!ad.isNative()) {
                                    Ad.Asset asset = ad.getBestAssetToDisplay(size.x, size.y, false);
                                    pendingAsset = new FLAdManager$AdAsset(ad, asset);
                                    assetToLoad = pendingAsset.bestAsset;
                                }
                                acceptAd = true;
                            }
                        }
                    }
                }
                if (acceptAd) {
                    // Native ads go straight to observers and become the last displayed ad, but
                    // only one may wait in currentAd.
                    if (ad.isNative()) {
                        if (currentAd == null) {
                            lastDisplayedAd = ad;
                            currentAd = ad;
                            notifyObservers(FLAdManager$Message.AD_RECEIVED, ad);
                        } else {
                            sendImpression(ad.impression_value, FLAdManager$ImpressionEvent.UNPLACED, ad.impression_tracking_urls);
                        }
                    } else {
                        notifyObservers(FLAdManager$Message.AD_RECEIVED, ad);
                    }
                } else if (ad != null) {
                    sendImpression(ad.impression_value, FLAdManager$ImpressionEvent.UNPLACED, ad.impression_tracking_urls);
                }
                if (assetToLoad != null) {
                    // Prefetches the chosen asset's image; on Failed, Ready, NotFound or Timeout
                    // the observer removes itself and releases the download, and other statuses
                    // are ignored.
                    Download image = DownloadManager.instance.download(assetToLoad.url, false, false);
                    image.addObserver(new Download$Observer() {
                        @Override
                        public void notify(Download object, Download$Status source, Download$Data arg) {
                            switch (source) {
                                case Failed:
                                case Ready:
                                case NotFound:
                                case Timeout:
                                    Download image = (Download) object;
                                    image.removeObserver(this);
                                    image.release();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }

            // Only the current query's failure frees the slot; a failure from a superseded query
            // leaves the newer one in place.
            public void notifyFailure(String message) {
                LOG.error("QUERY FAIL %s", message);
                synchronized (FLAdManager.this) {
                    if (this == pendingQuery) {
                        pendingQuery = null;
                    }
                }
            }
        };
        // Set before submitting, so the observer is already current whenever its reply arrives;
        // any earlier query is superseded and its reply will be reported unplaced.
        pendingQuery = observer;
        String partnerID = feedItem != null ? feedItem.partnerID : null;
        String subscriptionStatus = null;
        if (feedItem != null) {
            subscriptionStatus = FlipboardManager.instance.user.getSubscriptionStatus(feedItem.service);
        }
        NetworkInfo networkInfo = Connectivity.getNetworkInfo(FlipboardManager.instance.context);
        // Network type is wifi, mobile or none; the subtype is sent only for mobile, otherwise 0.
        String networkType = Connectivity.isWifi(networkInfo) ? "wifi"
                : Connectivity.isMobile(networkInfo) ? "mobile" : "none";
        int networkSubtype = "mobile".equals(networkType) ? networkInfo.getSubtype() : 0;
        // Franchise queries also send the franchise subtitle and its total page count.
        if (franchiseMeta != null) {
            new Flap$AdQueryRequest(FlipboardManager.instance, FlipboardManager.instance.user)
                    .submit(sectionId, partnerID, franchiseMeta.subtitle, reset, franchiseMeta.totalPagesInFranchise, page, objectId, event == null ? null : event.key,
                            System.currentTimeMillis(), pagesBetween, subscriptionStatus, observer, networkType, networkSubtype);
        } else {
            new Flap$AdQueryRequest(FlipboardManager.instance, FlipboardManager.instance.user)
                    .submit(sectionId, partnerID, reset, page, objectId, event == null ? null : event.key,
                            System.currentTimeMillis(), pagesBetween, subscriptionStatus, observer, networkType, networkSubtype);
        }
        // Third-party tracking URLs are fired only for an IMPRESSION, never for SKIPPED or
        // UNPLACED.
        if (event == FLAdManager$ImpressionEvent.IMPRESSION && trackingUrlsToSend != null && !trackingUrlsToSend.isEmpty()) {
            sendTrackingUrls(trackingUrlsToSend);
        }
    }

    /**
     * Reports one ad's event to the server with the current time; failures are only logged.
     */
    public static void sendImpression(String objectId, FLAdManager$ImpressionEvent event, final List<String> trackingUrlsToSend) {
        Flap$TypedResultObserver<FlintObject> observer = new Flap$TypedResultObserver<FlintObject>() {
            public void notifySuccess(FlintObject object) {
            }

            public void notifyFailure(String message) {
                LOG.error("IMPRESSION FAIL %s", message);
            }
        };
        new Flap$AdImpressionRequest(FlipboardManager.instance, FlipboardManager.instance.user)
                .submit(objectId, event == null ? null : event.key, System.currentTimeMillis(),
                        observer);
        if (event == FLAdManager$ImpressionEvent.IMPRESSION && trackingUrlsToSend != null && !trackingUrlsToSend.isEmpty()) {
            sendTrackingUrls(trackingUrlsToSend);
        }
    }

    /**
     * The metric overloads stamp the current time; without a duration, 0 is sent.
     */
    public static void sendMetric(String objectId) {
        sendMetric(objectId, System.currentTimeMillis(), 0);
    }

    public static void sendMetric(String objectId, long duration) {
            sendMetric(objectId, System.currentTimeMillis(), duration);
    }

    private static void sendMetric(String objectId, long timestamp, long duration) {
        Flap$TypedResultObserver<FlintObject> observer = new Flap$TypedResultObserver<FlintObject>() {
            public void notifySuccess(FlintObject object) {
            }

            public void notifyFailure(String message) {
                LOG.error("IMPRESSION FAIL %s", message);
            }
        };
        new Flap$AdMetricRequest(FlipboardManager.instance, FlipboardManager.instance.user)
                .submit(objectId, duration, timestamp,
                        observer);
    }

    /**
     * Each non-empty URL is fetched through a retrying request; empty entries are skipped and
     * failures are only logged.
     */
    private static void sendTrackingUrls(List<String> trackingUrlsToSend) {
        for (String url : trackingUrlsToSend) {
            if (! TextUtils.isEmpty(url)) {
                Flap$TypedResultObserver<FlintObject> observer = new Flap$TypedResultObserver<FlintObject>() {
                    public void notifySuccess(FlintObject object) {
                    }

                    public void notifyFailure(String message) {
                        LOG.error("reporting ad event to 3rd party URL failed: %s", message);
                    }
                };
                Flap$HttpRetryRequest retryRequest = new Flap$HttpRetryRequest(FlipboardManager.instance, FlipboardManager.instance.user);
                retryRequest.skipForm = true;
                retryRequest.load(url, observer);
            }
        }
    }

    /**
     * The click is reported only for a non-empty click URL, but tracking URLs are sent either way.
     */
    public static void sendClick(String clickUrl, final List<String> trackingUrlsToSend) {
        if (!TextUtils.isEmpty(clickUrl)) {
            Flap$TypedResultObserver<FlintObject> observer = new Flap$TypedResultObserver<FlintObject>() {
                public void notifySuccess(FlintObject object) {
                }

                public void notifyFailure(String message) {
                    LOG.warn("ad click request failed with error: %s", message);
                }
            };
            new Flap$AdClickRequest(FlipboardManager.instance, FlipboardManager.instance.user)
                    .execute(clickUrl, System.currentTimeMillis(), observer);
        }
        if (trackingUrlsToSend != null && !trackingUrlsToSend.isEmpty()) {
            sendTrackingUrls(trackingUrlsToSend);
        }
    }

    /**
     * Does nothing for a null link. Market links open through ACTION_VIEW; flipboard links go to
     * the URL handler with the ad source and the origin section and fall back to the detail view;
     * any other link opens the detail view. section must be non-null for every link that is not a
     * market link.
     */
    public static void openAdLink(Context context, Section section, String link) {
        if (link != null) {
            if (link.startsWith("market:")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(i);
            } else if (link.startsWith("flipboard:")) {
                Bundle sourceExtras = new Bundle();
                sourceExtras.putString("source", "advertisement");
                sourceExtras.putString("originSectionIdentifier", section.tocSection.remoteid);
                if (!FlipboardUrlHandler.handleUrl(context, Uri.parse(link), sourceExtras, null)) {
                    AndroidUtil.openDetailActivity(context, link,
                            section.tocSection.remoteid);
                }
            } else {
                AndroidUtil.openDetailActivity(context, link,
                        section.tocSection.remoteid);
            }
        }
    }

	/**
	 * Ready when an ad is pending and either a franchise has had no ad displayed yet, the ad has
	 * expired, or at least min_pages_before_shown pages have been shown.
	 */
	public final boolean isAdReady() {
        if (!adsEnabled) {
            return false;
        }
        // Read once into a local, so all the checks below see the same ad.
        FLAdManager$AdAsset asset = pendingAsset;
        if (asset == null) {
            return false;
        } else {
            long currentTime = System.currentTimeMillis();
            // && binds tighter than ||, so the franchise rule is a separate alternative. Expired
            // ads count as ready so that takeAsset can drop them and ask for a replacement.
            if (franchiseMeta != null && lastDisplayedAd == null || asset.ad.isExpired(currentTime) || (pagesShown >= asset.ad.min_pages_before_shown)) {
                return true;
            } else {
                return false;
            }
        }
    }

	/**
	 * Returns the pending ad after giving it a page, or null. Here currentPage is the parameter,
	 * not the field.
	 */
	public final FLAdManager$AdAsset takeAsset(int currentPage, int numPages) {
        if (!adsEnabled) {
            return null;
        }

        if (isAdReady()) {
            // an ad taken out of the pending slot without being placed is reported as unplaced
            Ad unplacedAd = null;
            // Rechecked under the lock because pendingAsset may change after isAdReady.
            synchronized (this) {
                FLAdManager$AdAsset asset = pendingAsset;
                if (asset != null) {
                    Ad ad = asset.ad;
                    long currentTime = System.currentTimeMillis();
                    // An expired ad is discarded and reported through a replacement query.
                    if (ad.isExpired(currentTime)) {
                        pendingAsset = null;
                        unplacedAd = ad;
                    } else if (pagesShown >= ad.min_pages_before_shown || franchiseMeta != null) {
                        int page;
                        if (franchiseMeta != null) {
                            // Example: franchisePage 2 and min_pages_before_shown 3 put the ad on
                            // page 5; if currentPage is already 5 or more, the ad is dropped as
                            // unplaced.
                            page = franchisePage + ad.min_pages_before_shown;
                        } else {
                            // Example: currentPage 4 and lastPage 6 put the ad on page 7, after
                            // every page counted so far.
                            page = Math.max(currentPage, lastPage) + 1;
                        }
                        if (franchiseMeta != null && currentPage >= page) {
                            // the franchise has already been paged past the ad's slot
                            pendingAsset = null;
                            unplacedAd = ad;
                        } else {
                            pendingAsset = null;
                            ad.setPage(page);
                            lastDisplayedAd = ad;
                            // Indexed at page*2-1 without a display asset, otherwise at page*2;
                            // page 7 gives key 13 or 14.
                            if (asset.bestAsset == null) {
                                pageIndices.pages.put(page*2-1, asset);
                            } else {
                                pageIndices.pages.put(page*2, asset);
                            }
                            return asset;
                        }
                    }
                }
            }
            if (unplacedAd != null) {
                // The dropped ad's UNPLACED report goes out with the replacement query, which is
                // sent outside the lock.
                requestAd(false, currentPage, unplacedAd.impression_value, pagesShown, FLAdManager$ImpressionEvent.UNPLACED, unplacedAd.impression_tracking_urls);
            }
        }
		return null;
    }

	/**
	 * Debug preferences, both off by default.
	 */
	public static boolean showHitRects() {
        return FlipboardManager.instance.preferences.getBoolean("show_hitrects_for_ads", false);
    }

	public static boolean disableFrequencyCap() {
        return FlipboardManager.instance.preferences.getBoolean("disable_ad_frequency_cap", false);
    }

    /**
     * Releases the pending ad or else the in-flight query. With requestNew, a replacement query is
     * sent for currentPage; without it, a pending ad is only reported unplaced and a dropped query
     * is not replaced.
     */
    public final void unplace(int currentPage, boolean requestNew) {
        if (!adsEnabled) {
            return;
        }

        // requestNew needs a real page; reset passes -1 with requestNew false.
        assert !requestNew || currentPage >= 0;
        FLAdManager$AdAsset asset = null;
        boolean requestNewQuery = false;
        synchronized (this) {
            if (pendingAsset != null) {
                asset = pendingAsset;
                pendingAsset = null;
            } else if (pendingQuery != null) {
                pendingQuery = null;
                requestNewQuery = true;
            }
        }
        if (asset != null) {
            if (requestNew) {
                // Immediate call for new ad
                requestAd(false, currentPage, asset.ad.impression_value, pagesShown, FLAdManager$ImpressionEvent.UNPLACED, asset.ad.impression_tracking_urls);
            } else {
                sendImpression(asset.ad.impression_value, FLAdManager$ImpressionEvent.UNPLACED, asset.ad.impression_tracking_urls);
            }
        } else if (requestNew && requestNewQuery) {
            // replace the pending query that was dropped
            requestAd(false, currentPage, null, pagesShown, FLAdManager$ImpressionEvent.UNPLACED, null);
        }
    }
}
