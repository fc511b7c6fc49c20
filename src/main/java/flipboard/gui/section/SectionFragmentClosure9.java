package flipboard.gui.section;

class SectionFragmentClosure9 implements Runnable {
    final SectionFragment fragment;

    SectionFragmentClosure9(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.scheduleLiveUpdate();
    }
}
