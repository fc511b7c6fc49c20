package flipboard.gui.section;

class SectionFragmentClosure39x2 implements Runnable {
    final SectionFragmentClosure39 parent;

    SectionFragmentClosure39x2(SectionFragmentClosure39 sectionFragmentClosure39) {
        this.parent = sectionFragmentClosure39;
    }

    @Override
    public void run() {
        this.parent.fragment.refreshScrubber();
    }
}
