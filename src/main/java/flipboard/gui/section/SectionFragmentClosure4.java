package flipboard.gui.section;

class SectionFragmentClosure4 implements Runnable {
    final boolean fromRefresh;
    final SectionFragment fragment;

    SectionFragmentClosure4(SectionFragment sectionFragment, boolean z) {
        this.fragment = sectionFragment;
        this.fromRefresh = z;
    }

    @Override
    public void run() {
        this.fragment.processNewItems(this.fragment.section.items, this.fromRefresh);
    }
}
