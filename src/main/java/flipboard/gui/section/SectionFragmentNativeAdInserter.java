/*
 * Runnable that hands the ad captured at construction to the section fragment's insertAd when it
 * runs.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.util.Log;

class SectionFragmentNativeAdInserter implements Runnable {
    final Ad ad;
    final SectionFragment fragment;

    SectionFragmentNativeAdInserter(SectionFragment fragment, Ad ad) {
        this.fragment = fragment;
        this.ad = ad;
    }

    @Override
    public void run() {
        Log log = FLAdManager.LOG;
        this.fragment.insertAd(this.ad);
    }
}
