package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;

class SectionFragmentClosure11 implements Runnable {
    final SectionFragment sectionFragment;

    SectionFragmentClosure11(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void run() {
        sectionFragment.groups.remove(0);
        sectionFragment.insertGroup(0, sectionFragment.profileGroup);
        SectionPage sectionPage = SectionFragment.access$3800(sectionFragment, sectionFragment.profileGroup);
        FlipTransitionViews fliptransitionviews = sectionFragment.getFlipViews();
        if (fliptransitionviews != null) {
            fliptransitionviews.replaceFirstPage(sectionPage);
            fliptransitionviews.setCurrentViewIndex(0);
        }
    }
}
