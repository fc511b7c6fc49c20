package flipboard.gui.section;

class SectionFragmentAdPageRequestNotifier implements Runnable {
    final int theCurrentViewIndex;
    final SectionFragmentFlipCompletingHandler parent;

    SectionFragmentAdPageRequestNotifier(SectionFragmentFlipCompletingHandler parent, int i) {
        this.parent = parent;
        this.theCurrentViewIndex = i;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.adManager.onPageRequested(this.theCurrentViewIndex);
    }
}
