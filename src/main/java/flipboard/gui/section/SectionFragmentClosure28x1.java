package flipboard.gui.section;

class SectionFragmentClosure28x1 implements Runnable {
    final int pageIndex;
    final SectionFragmentClosure28 parent;

    SectionFragmentClosure28x1(SectionFragmentClosure28 sectionFragmentClosure28, int i) {
        this.parent = sectionFragmentClosure28;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        this.parent.fragment.adManager.onPageShown(this.pageIndex);
    }
}
