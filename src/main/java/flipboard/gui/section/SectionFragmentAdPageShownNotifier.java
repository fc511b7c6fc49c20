package flipboard.gui.section;

class SectionFragmentAdPageShownNotifier implements Runnable {
    final int pageIndex;
    final SectionFragment fragment;

    SectionFragmentAdPageShownNotifier(SectionFragment sectionFragment, int i) {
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
