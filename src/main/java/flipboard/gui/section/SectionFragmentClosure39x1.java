package flipboard.gui.section;

class SectionFragmentClosure39x1 implements Runnable {
    final SectionFragmentClosure39 parent;

    SectionFragmentClosure39x1(SectionFragmentClosure39 sectionFragmentClosure39) {
        this.parent = sectionFragmentClosure39;
    }

    @Override
    public void run() {
        this.parent.fragment.refreshScrubber();
    }
}
