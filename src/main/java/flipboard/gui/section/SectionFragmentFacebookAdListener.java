/*
 * Listens to a Facebook native ad load and puts an item built from that native ad at the front of
 * the fragment's ungrouped items, whether loading succeeded or failed, with a toast saying which.
 * Clicks are printed and toasted.
 */
package flipboard.gui.section;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.NativeAdHelper;

class SectionFragmentFacebookAdListener implements AdListener {
    final NativeAd nativeAd;
    final SectionFragment fragment;
    FlipboardActivity activity;

    SectionFragmentFacebookAdListener(SectionFragment sectionFragment, NativeAd nativeAd) {
        this.fragment = sectionFragment;
        this.nativeAd = nativeAd;
        // Captured once here, so every callback uses the activity the fragment had at
        // construction.
        this.activity = this.fragment.getFlipboardActivity();
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        System.out.println("Error: " + ad + " - " + adError.getErrorMessage() + " (" + adError.getErrorCode() + ")");
        // On error the item is still built from the native ad and inserted, which the "inserting
        // fake ad" toast reports.
        this.fragment.ungroupedItems.add(0, NativeAdHelper.fromFacebookNativeAd(this.nativeAd, null));
        this.activity.getToast().show(R.drawable.toast_error, "No ad from Facebook, inserting fake ad");
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        // Index 0 puts the ad ahead of all other ungrouped items.
        this.fragment.ungroupedItems.add(0, NativeAdHelper.fromFacebookNativeAd(this.nativeAd, null));
        this.activity.getToast().show(R.drawable.toast_success, "Successfully inserted ad");
    }

    @Override
    public final void onAdClicked(Ad ad) {
        System.out.println("Ad clicked: " + ad);
        this.activity.getToast().show(R.drawable.toast_success, "Native ad clicked");
    }
}
