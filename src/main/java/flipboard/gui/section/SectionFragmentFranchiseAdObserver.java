/*
 * Watches ad manager messages for a franchise group and, when an ad arrives, posts a franchise ad
 * page inserter to the main thread; other messages are ignored.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.service.FLAdManager$Message;

class SectionFragmentFranchiseAdObserver implements Observer {
    final SectionFragment sectionFragment;
    final GroupFranchiseMeta meta;

    SectionFragmentFranchiseAdObserver(SectionFragment sectionFragment, GroupFranchiseMeta meta) {
        this.sectionFragment = sectionFragment;
        this.meta = meta;
    }

    @Override
    public void notify(Object adManager, Object arg, Object data) {
        FLAdManager$Message message = (FLAdManager$Message) arg;
        Ad ad = (Ad) data;
        switch (message) {
            case AD_RECEIVED:
                Log log = FLAdManager.LOG;
                Object[] logArgs = new Object[1];
                logArgs[0] = ad.min_pages_before_shown;
                // The arrived ad is not passed on; the inserter receives only this observer.
                this.sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentFranchiseAdPageInserter(this));
                return;
            default:
                return;
        }
    }
}
