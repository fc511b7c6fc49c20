package flipboard.gui.section;

class SectionFragmentFirstPageShownNotifier implements Runnable {
    final int pageIndex;
    final SectionFragmentFirstPageJump parent;

    SectionFragmentFirstPageShownNotifier(SectionFragmentFirstPageJump parent, int i) {
        this.parent = parent;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        this.parent.fragment.adManager.onPageShown(this.pageIndex);
    }
}
