package flipboard.gui.section;

class SectionFragmentClosure19x1 implements Runnable {
    final SectionFragmentClosure19 parent;

    SectionFragmentClosure19x1(SectionFragmentClosure19 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.tryCreateAndInsertAdPage(this.parent.sectionFragment.adManager);
    }
}
