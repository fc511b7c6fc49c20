/*
 * Runnable that places an ad delivered to the section's ad observer. Native ads join the
 * fragment's queue of items waiting for a page. Any other type asks the fragment to build an ad
 * page from its ad manager.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.util.Log;

class SectionFragment$AdObserver$ReceivedAdPlacer implements Runnable {
    final Ad ad;
    final SectionFragmentAdObserver observer;

    SectionFragment$AdObserver$ReceivedAdPlacer(SectionFragmentAdObserver observer, Ad ad) {
        this.observer = observer;
        this.ad = ad;
    }

    @Override
    public void run() {
        // ad_type must be non-null, since equals is called on it. Both native types go through
        // insertAd, so they are laid out on pages like ordinary items.
        if (this.ad.ad_type.equals("native_facebook") || this.ad.ad_type.equals("native")) {
            this.observer.fragment.insertAd(this.ad);
            return;
        }
        Log log = FLAdManager.LOG;
        Object[] logArgs = new Object[]{this.ad.min_pages_before_shown};
        // The fragment's own adManager is passed in, and tryCreateAndInsertAdPage returns without
        // a page unless that manager has an ad ready.
        this.observer.fragment.tryCreateAndInsertAdPage(this.observer.fragment.adManager);
    }
}
