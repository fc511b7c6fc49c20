package flipboard.gui.section;

class SectionFragmentClosure21 implements Runnable {
    final SectionFragment sectionFragment;

    SectionFragmentClosure21(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void run() {
        sectionFragment.trimStalePages();
    }
}
