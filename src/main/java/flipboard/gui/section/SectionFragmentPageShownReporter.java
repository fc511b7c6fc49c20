package flipboard.gui.section;

class SectionFragmentPageShownReporter implements Runnable {
    final int pageIndex;
    final SectionFragment fragment;

    SectionFragmentPageShownReporter(SectionFragment sectionFragment, int i) {
        this.fragment = sectionFragment;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        this.fragment.adManager.onPageShown(this.pageIndex);
    }
}
