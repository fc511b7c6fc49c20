package flipboard.gui.section;

class SectionFragmentClosure20x1 implements Runnable {
    final int theCurrentViewIndex;
    final SectionFragmentClosure20 parent;

    SectionFragmentClosure20x1(SectionFragmentClosure20 parent, int i) {
        this.parent = parent;
        this.theCurrentViewIndex = i;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.adManager.onPageRequested(this.theCurrentViewIndex);
    }
}
