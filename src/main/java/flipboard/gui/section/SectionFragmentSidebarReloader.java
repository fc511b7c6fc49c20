/*
 * Reloads sidebar content on the main thread after new sidebar data arrives: each flippable page
 * reloads its header image, then the fragment's sidebar groups are cleared and refilled from the
 * section's sidebar stream.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;

import rx.schedulers.Schedulers;

class SectionFragmentSidebarReloader implements Runnable {
    final SectionFragment fragment;

    SectionFragmentSidebarReloader(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FlipTransitionViews flipViews = this.fragment.getFlipViews();
        if (flipViews != null) {
            for (FlippingContainer container : flipViews.getFlippableViews()) {
                ((SectionPage) container.getChild()).loadHeaderImage();
            }
            this.fragment.sidebarGroups.clear();
            // Groups are collected on the emitting thread, and the grid pagebox insertion runs on
            // the computation scheduler.
            this.fragment.section.observeSidebarGroups().map(new SectionFragment$SidebarReloader$NewSidebarCollector(this)).observeOn(Schedulers.computation()).doOnNext(new SectionFragment$SidebarReloader$GridPageboxInserter(this)).subscribe();
        }
    }
}
