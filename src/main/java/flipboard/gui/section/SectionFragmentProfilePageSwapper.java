/*
 * Runnable that replaces the first group with the fragment's profile group and builds its page.
 * When a flip view exists, the page is swapped in with swapFlippableView and index 0 becomes
 * current. The group list changes even without a flip view.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;

class SectionFragmentProfilePageSwapper implements Runnable {
    final SectionFragment sectionFragment;

    SectionFragmentProfilePageSwapper(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void run() {
        sectionFragment.groups.remove(0);
        sectionFragment.insertGroup(0, sectionFragment.profileGroup);
        SectionPage sectionPage = sectionFragment.createPageForGroup(sectionFragment.getActivity(), sectionFragment.profileGroup);
        FlipTransitionViews flipViews = sectionFragment.getFlipViews();
        if (flipViews != null) {
            flipViews.swapFlippableView(sectionPage);
            flipViews.setCurrentViewIndex(0);
        }
    }
}
