/*
 * Receives the Facebook ads SDK callbacks for one native ad that FacebookAdLoader started, and
 * answers that loader's request observer. A loaded ad becomes the ad's feed item and is delivered
 * as a success. An error goes through the loader's deliverNoAd, so the observer hears
 * notifySuccess in that case too. A click is passed to the ad manager's click tracking.
 */
package flipboard.service;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import flipboard.util.Log;
import flipboard.util.NativeAdHelper;

class Flap$AdQueryRequest$FacebookAdLoader$LoadListener implements AdListener {
    final Flap$AdQueryRequest$FacebookAdLoader adTask;
    final NativeAd nativeAd;

    Flap$AdQueryRequest$FacebookAdLoader$LoadListener(Flap$AdQueryRequest$FacebookAdLoader adTask, NativeAd nativeAd) {
        this.adTask = adTask;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void onAdClicked(Ad ad) {
        FLAdManager.sendClick(this.adTask.object.ad.click_value, this.adTask.object.ad.click_tracking_urls);
        Log log = FLAdManager.LOG;
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        if(adError != null) {
            Log log = FLAdManager.LOG;
            Object[] logArgs = new Object[]{adError.getErrorCode(), adError.getErrorMessage()};
        }

        this.adTask.deliverNoAd();
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        Log log = FLAdManager.LOG;
        // The item is built and stored on the ad before the observer is told, so the observer
        // receives the ad with its item already set.
        this.adTask.object.ad.item = NativeAdHelper.fromFacebookNativeAd(this.nativeAd, this.adTask.object.ad);
        this.adTask.request.observer.notifySuccess(this.adTask.object.ad);
    }
}
