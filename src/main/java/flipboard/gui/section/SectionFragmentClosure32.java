package flipboard.gui.section;

class SectionFragmentClosure32 implements Runnable {
    final int pageIndex;
    final SectionFragment fragment;

    SectionFragmentClosure32(SectionFragment sectionFragment, int i) {
        this.fragment = sectionFragment;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        this.fragment.adManager.onPageShown(this.pageIndex);
    }
}
