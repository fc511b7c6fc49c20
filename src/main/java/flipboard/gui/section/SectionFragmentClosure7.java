package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;

import rx.schedulers.Schedulers;

class SectionFragmentClosure7 implements Runnable {
    final SectionFragment fragment;

    SectionFragmentClosure7(SectionFragment fragment) {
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
            this.fragment.section.observeSidebarGroups().map(new SectionFragment$7$2(this)).observeOn(Schedulers.computation()).doOnNext(new SectionFragment$7$1(this)).subscribe();
        }
    }
}
