/*
 * Runnable that puts the fragment's profile group at the front. The group is inserted at index 0
 * and a page is built for it. When a flip view exists, the page is added at 0 and made current;
 * without one, only the group is inserted.
 */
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
        FlipTransitionViews flipViews = sectionFragment.getFlipViews();
        if (flipViews != null) {
            flipViews.addFlippableView(0, sectionPage);
            flipViews.setCurrentViewIndex(0);
        }
    }
}
