package flipboard.util;

import android.os.SystemClock;

import com.facebook.ads.NativeAd;

import flipboard.app.FlipboardApplication;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;

/** Helper methods to deal with native ads */
public class NativeAdHelper {
    private static long lastRequestTime = 0;

    /** Converts a Facebook ad into a FeedItem */
    public static FeedItem fromFacebookNativeAd(NativeAd fbAd, Ad flintAd) {
        final FeedItem item = new FeedItem();
        item.id = "synthetic-facebook-ad-post" + fbAd.getId();
        item.type = "post";

        Image itemImage = new Image();
        NativeAd.Image fbImage = null;
        if (fbAd.isAdLoaded()) {
            fbImage = fbAd.getAdCoverImage();
        }

        if (!fbAd.isAdLoaded()) {
            // No ad from Facebook (the fake ad that a failed request inserts): fill in placeholder test content.
            item.title = "Test Facebook ad, they didn't return anything";
            item.strippedExcerptText = "Facebook often returns little text";
            itemImage.mediumURL = "http://lorempixel.com/720/400?param" + SystemClock.elapsedRealtime(); // Makes each URL unique
            itemImage.original_width = 796;
            itemImage.original_height = 416;
        } else {
            item.title = fbAd.isAdLoaded() ? fbAd.getAdTitle() : null;
            item.strippedExcerptText = fbAd.isAdLoaded() ? fbAd.getAdBody() : null;
            item.authorDisplayName = fbAd.isAdLoaded() ? fbAd.getAdSocialContext() : null;
            if (FlipboardManager.instance.getSettings().UseCallToActionOnFacebookNativeAds) {
                item.callToActionText = fbAd.isAdLoaded() ? fbAd.getAdCallToAction() : null;
            }
            if (fbImage != null) {
                itemImage.mediumURL = fbImage.getUrl();
                itemImage.original_width = fbImage.getWidth();
                itemImage.original_height = fbImage.getHeight();
            }
        }

        item.canShareLink = false;
        item.canShare = false;
        item.canLike = false;
        item.canReply = false;

        item.image = itemImage;

        item.flintAd = flintAd;

        // Wraps the ad item in a valid 'native-ad' item.
        FeedItem wrapper = new FeedItem();
        wrapper.type = "native-ad";
        wrapper.refersTo = item;
        wrapper.id = "ad-" + fbAd.getId();

        wrapper.facebookNativeAd = fbAd; // Associate the Facebook ad with the wrapper
        wrapper.flintAd = flintAd;

        return wrapper;
    }

    public static FeedItem createNativeAdItem(FeedItem ad, Ad flintAd) {
        // Wraps an ad item in a 'native-ad' wrapper.
        FeedItem wrapper = new FeedItem();
        wrapper.type = "native-ad";
        wrapper.refersTo = ad;
        wrapper.id = ad.id;
        wrapper.flintAd = flintAd;
        return wrapper;
    }

    /** Vends a Facebook native ad with a given placement, unless the rate limiting doesn't allow it. */
    public static NativeAd createFacebookNativeAd(String placementId) {
        long now = SystemClock.elapsedRealtime();

        if (now - lastRequestTime > 10000) {
            lastRequestTime = now;
            return new NativeAd(FlipboardApplication.instance, placementId);
        } else {
            return null;
        }
    }
}
