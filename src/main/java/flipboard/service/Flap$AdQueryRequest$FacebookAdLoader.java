/*
 * Starts loading one Facebook native ad for the placement id of an ad query result, and attaches a
 * LoadListener that finishes the request. When no native ad can be created, deliverNoAd marks the
 * ad "no-ad" and still reports it through notifySuccess.
 */
package flipboard.service;

import com.facebook.ads.NativeAd;

import flipboard.model.FlintObject;
import flipboard.util.Log;
import flipboard.util.NativeAdHelper;

class Flap$AdQueryRequest$FacebookAdLoader implements Runnable {
	final Flap$AdQueryRequest request;

	final FlintObject object;
	Flap$AdQueryRequest$FacebookAdLoader(Flap$AdQueryRequest request, FlintObject object) {
		super();
		this.request = request;
		this.object = object;
	}

	@Override
	public void run() {
		NativeAd nativeAd = NativeAdHelper.createFacebookNativeAd(this.object.ad.placement_id);
		if(nativeAd != null) {
			// The listener is attached before loadAd so that the load callbacks reach it.
			nativeAd.setAdListener(new Flap$AdQueryRequest$FacebookAdLoader$LoadListener(this, nativeAd));
			Log log = FLAdManager.LOG;
			nativeAd.loadAd();
		} else {
			this.deliverNoAd();
		}

	}

	final void deliverNoAd() {
		this.object.ad.ad_type = "no-ad";
		this.request.observer.notifySuccess(this.object.ad);
	}
}
