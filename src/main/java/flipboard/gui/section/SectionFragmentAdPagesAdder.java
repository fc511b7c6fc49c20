package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.service.FLAdManager;
import flipboard.util.Log;

import java.util.List;

class SectionFragmentAdPagesAdder implements Runnable {
    final List pages;
    final SectionFragmentAdPagesBuilder parent;

    SectionFragmentAdPagesAdder(SectionFragmentAdPagesBuilder parent, List list) {
        this.parent = parent;
        this.pages = list;
    }

    @Override
    public void run() {
        FlipTransitionViews fliptransitionviews = this.parent.sectionFragment.getFlipViews();
        if (fliptransitionviews != null) {
            int j = 0;
            for (int i = 0; i < this.pages.size(); i++) {
                if (i == this.parent.insertIndex) {
                    j = 1;
                }
                SectionPage sectionPage = (SectionPage) this.pages.get(i);
                if (sectionPage != null) {
                    if (!(sectionPage instanceof SectionAdPage)) {
                        sectionPage.setScrubber(this.parent.sectionFragment.scrubber);
                    } else {
                        Log log = FLAdManager.LOG;
                        Object[] objArr = new Object[1];
                        objArr[0] = Integer.valueOf(i);
                    }
                    sectionPage.setIsOpenedFromThirdParty(this.parent.sectionFragment.openedFromThirdParty);
                    sectionPage.applyStyle();
                    sectionPage.applyItems();
                    fliptransitionviews.addFlippableView(i + j, sectionPage);
                }
            }
        }
    }
}
