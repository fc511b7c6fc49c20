package flipboard.gui.section;

class SectionFragmentClosure27 implements Runnable {
    final int pageIndex;
    final SectionFragment fragment;

    SectionFragmentClosure27(SectionFragment sectionFragment, int i) {
        this.fragment = sectionFragment;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        if (this.fragment.adManager != null) {
            this.fragment.adManager.onPageShown(this.pageIndex);
        }
    }
}
