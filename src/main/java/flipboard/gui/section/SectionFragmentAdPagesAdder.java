/*
 * Runs on the main thread after SectionFragmentAdPagesBuilder has built a page list. It prepares
 * each page with scrubber, third-party flag, style and items, then adds it to the fragment's flip
 * views, placing pages from the builder's insertIndex onward one slot later.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.service.FLAdManager;
import flipboard.util.Log;

import java.util.List;

class SectionFragmentAdPagesAdder implements Runnable {
    final List pages;
    final SectionFragmentAdPagesBuilder parent;

    SectionFragmentAdPagesAdder(SectionFragmentAdPagesBuilder parent, List pages) {
        this.parent = parent;
        this.pages = pages;
    }

    @Override
    public void run() {
        FlipTransitionViews flipViews = this.parent.sectionFragment.getFlipViews();
        // If the fragment no longer has flip views, the built pages are discarded.
        if (flipViews != null) {
            // Once i reaches insertIndex every later page moves one slot; e.g. insertIndex 2 puts
            // pages 0 and 1 at slots 0 and 1 and page 2 at slot 3, so this loop fills nothing at
            // slot 2.
            int shift = 0;
            for (int i = 0; i < this.pages.size(); i++) {
                if (i == this.parent.insertIndex) {
                    shift = 1;
                }
                SectionPage sectionPage = (SectionPage) this.pages.get(i);
                // A null page is skipped, but it still counts toward i, so the pages after it keep
                // their slot numbers.
                if (sectionPage != null) {
                    // Ad pages get no scrubber; every other page is given the fragment's scrubber.
                    if (!(sectionPage instanceof SectionAdPage)) {
                        sectionPage.setScrubber(this.parent.sectionFragment.scrubber);
                    } else {
                        Log log = FLAdManager.LOG;
                        Object[] logArgs = new Object[1];
                        logArgs[0] = Integer.valueOf(i);
                    }
                    sectionPage.setIsOpenedFromThirdParty(this.parent.sectionFragment.openedFromThirdParty);
                    sectionPage.applyStyle();
                    sectionPage.applyItems();
                    flipViews.addFlippableView(i + shift, sectionPage);
                }
            }
        }
    }
}
