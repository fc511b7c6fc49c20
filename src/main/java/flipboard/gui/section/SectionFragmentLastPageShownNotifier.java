package flipboard.gui.section;

class SectionFragmentLastPageShownNotifier implements Runnable {
    final int pageIndex;
    final SectionFragmentLastPageJump parent;

    SectionFragmentLastPageShownNotifier(SectionFragmentLastPageJump parent, int i) {
        this.parent = parent;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        this.parent.fragment.adManager.onPageShown(this.pageIndex);
    }
}
