package flipboard.gui.section;

import rx.functions.Func0;

class SectionFragmentClosure17 implements Func0 {
    final SectionFragment sectionFragment;

    SectionFragmentClosure17(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public Object call() {
        return this.sectionFragment.section.getItems();
    }
}
