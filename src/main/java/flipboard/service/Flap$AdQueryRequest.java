/*
 * Asks the ad server for an ad to place in a feed. One of two submit overloads records the page
 * position, impression, connection and subscription details, then queues the request. buildUrl
 * encodes them on "/query". onObject checks the response and normalises native ads.
 * Facebook-native ads are handed to a loader on the main thread; every other ad goes to the
 * observer straight away.
 */
package flipboard.service;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.FlintObject;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.NativeAdHelper;

class Flap$AdQueryRequest extends Flap$RetryRequest {
    /**
     * Only sent when franchiseId is non-null, since both franchise parameters share that condition
     * in buildUrl.
     */
    private int pagesRemaining;
    private boolean refresh;
    private int pageIndex;
    private int connectionSubtype;
    private String partnerId;
    private String franchiseId;
    private String feedId;
    private long impressionTimestamp;
    private String impressionEvent;
    private String connectionType;
    private String subscriptionStatus;
    private String impressionValue;
    Flap$TypedResultObserver<Ad> observer;
    /**
     * Only sent when above zero; for example 0 leaves pages_since_last_ad off the condition and 2
     * turns it on.
     */
    private int pagesSinceLastAd;
    final Flap flap;

    Flap$AdQueryRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * This overload never touches franchiseId or pagesRemaining. On a fresh request they stay null
     * and 0, so the franchise parameters get a false condition.
     */
    public final Flap$AdQueryRequest submit(String feedId, String partnerId, boolean refresh, int pageIndex, String impressionValue, String impressionEvent, long impressionTimestamp, int pagesSinceLastAd, String subscriptionStatus, Flap$TypedResultObserver<Ad> observer, String connectionType, int connectionSubtype) {
        this.feedId = feedId;
        this.partnerId = partnerId;
        this.refresh = refresh;
        this.pageIndex = pageIndex;
        this.impressionValue = impressionValue;
        this.impressionEvent = impressionEvent;
        this.impressionTimestamp = impressionTimestamp;
        this.pagesSinceLastAd = pagesSinceLastAd;
        this.subscriptionStatus = subscriptionStatus;
        this.observer = observer;
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
        this.enqueue();
        Log log = FLAdManager.LOG;
        Object[] logArgs = new Object[]{Boolean.valueOf(refresh), impressionEvent};
        return this;
    }

    /**
     * Same as the shorter overload, but it also sets the franchise id and the pages remaining,
     * which buildUrl sends only when franchiseId is non-null.
     */
    public final Flap$AdQueryRequest submit(String feedId, String partnerId, String franchiseId, boolean refresh, int pagesRemaining, int pageIndex, String impressionValue, String impressionEvent, long impressionTimestamp, int pagesSinceLastAd, String subscriptionStatus, Flap$TypedResultObserver<Ad> observer, String connectionType, int connectionSubtype) {
        this.franchiseId = franchiseId;
        this.pagesRemaining = pagesRemaining;
        this.feedId = feedId;
        this.partnerId = partnerId;
        this.refresh = refresh;
        this.pageIndex = pageIndex;
        this.impressionValue = impressionValue;
        this.impressionEvent = impressionEvent;
        this.impressionTimestamp = impressionTimestamp;
        this.pagesSinceLastAd = pagesSinceLastAd;
        this.subscriptionStatus = subscriptionStatus;
        this.observer = observer;
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
        this.enqueue();
        Log log = FLAdManager.LOG;
        Object[] logArgs = new Object[]{Boolean.valueOf(refresh), impressionEvent};
        return this;
    }

    @Override
    protected final void onObject(FlintObject object) {
        // With no observer nothing is done, not even the native-ad fix-ups below.
        if(this.observer != null) {
            // A response with success false goes straight to failure with the server's
            // errormessage.
            if(object.success) {
                // A missing ad, or one that fails isValid, is reported as a failure that includes
                // the whole result object.
                if(object.ad != null && object.ad.isValid()) {
                    if(object.ad.isNative()) {
                        FeedItem item;
                        // A zero item threshold falls back to the page threshold. For example,
                        // min_items 0 with min_pages 3 becomes 3; a non-zero min_items is kept.
                        if(object.ad.min_items_before_shown == 0) {
                            object.ad.min_items_before_shown = object.ad.min_pages_before_shown;
                        }

                        if(object.ad.item != null) {
                            item = object.ad.item;
                            // A blank excerpt takes the subtitle's text and the subtitle is
                            // cleared, so the same text is not shown in both fields.
                            if(JavaUtil.isBlank(item.excerptText)) {
                                item.excerptText = item.subtitle;
                                item.subtitle = null;
                            }
                        }
                    }

                    // This branch does not notify the observer itself. The loader is given this
                    // request and the response object, and is posted to run on the main thread.
                    if(object.ad.ad_type.equals("native_facebook")) {
                        flap.flipboardManager.postToMainThread(new Flap$AdQueryRequest$FacebookAdLoader(this, object));
                    } else {
                        FeedItem data;
                        if(object.ad.item != null) {
                            data = object.ad.item;
                            // The item keeps a back-reference to its ad before the helper builds
                            // the replacement item that the ad then carries.
                            data.flintAd = object.ad;
                            FeedItem nativeItem = NativeAdHelper.createNativeAdItem(data, object.ad);
                            object.ad.item = nativeItem;
                        }

                        this.observer.notifySuccess(object.ad);
                    }
                } else {
                    this.observer.notifyFailure("No ad key in result object: " + object);
                }
            } else {
                this.observer.notifyFailure(object.errormessage);
            }
        }
    }

    @Override
    protected final void onFailure(String errorMessage) {
        if(this.observer != null) {
            this.observer.notifyFailure(errorMessage);
        }

    }

    @Override
    protected final String buildUrl() {
        // For example, a null value with event "view" still gives true. Only both being null gives
        // false.
        boolean hasImpression = false;
        if(this.impressionValue != null || this.impressionEvent != null) {
            hasImpression = true;
        }

        // The same hasImpression flag sits ahead of all three impression pairs, so they share one
        // condition. The last two pairs send a constant true, under the frequency-cap setting and
        // the refresh flag respectively.
        return flap.buildAdUrl("/query", this.user, 
        		"feed_id", this.feedId, 
        		"partner_id", this.partnerId, 
        		"page_index", Integer.valueOf(this.pageIndex), 
        		Boolean.valueOf(hasImpression), 
        		"impression_value", this.impressionValue, 
        		Boolean.valueOf(hasImpression), 
        		"impression_event", this.impressionEvent, 
        		Boolean.valueOf(hasImpression), "impression_timestamp", Long.valueOf(this.impressionTimestamp), 
        		Boolean.valueOf(this.pagesSinceLastAd > 0), 
        		"pages_since_last_ad", Integer.valueOf(this.pagesSinceLastAd), 
        		"subscription_status", this.subscriptionStatus, 
        		"connection_type", this.connectionType, 
        		"connection_subtype", Integer.valueOf(this.connectionSubtype), Boolean.valueOf(this.franchiseId != null), "franchise_id", this.franchiseId, Boolean.valueOf(this.franchiseId != null), "pages_remaining", Integer.valueOf(this.pagesRemaining), Boolean.valueOf(FLAdManager.disableFrequencyCap()), "disable_frequency_capping", Boolean.valueOf(true), Boolean.valueOf(this.refresh), "refresh", Boolean.valueOf(true));
    }
}
