package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;

class SectionFragmentProfilePageInserter implements Runnable {
    final SectionFragment sectionFragment;

    SectionFragmentProfilePageInserter(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void run() {
        sectionFragment.insertGroup(0, sectionFragment.profileGroup);
        SectionPage sectionPage = sectionFragment.createPageForGroup(sectionFragment.getActivity(), sectionFragment.profileGroup);
        FlipTransitionViews fliptransitionviews = sectionFragment.getFlipViews();
        if (fliptransitionviews != null) {
            fliptransitionviews.addFlippableView(0, sectionPage);
            fliptransitionviews.setCurrentViewIndex(0);
        }
    }
}
