package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.util.Log;

class SectionFragmentClosure43 implements Runnable {
    final Ad ad;
    final SectionFragment fragment;

    SectionFragmentClosure43(SectionFragment fragment, Ad ad) {
        this.fragment = fragment;
        this.ad = ad;
    }

    @Override
    public void run() {
        Log log = FLAdManager.LOG;
        this.fragment.insertAd(this.ad);
    }
}
