package flipboard.gui.section;

class SectionFragmentClosure29x1 implements Runnable {
    final int pageIndex;
    final SectionFragmentClosure29 parent;

    SectionFragmentClosure29x1(SectionFragmentClosure29 sectionFragmentClosure29, int i) {
        this.parent = sectionFragmentClosure29;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        this.parent.fragment.adManager.onPageShown(this.pageIndex);
    }
}
