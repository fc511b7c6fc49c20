package flipboard.gui.section;

class SectionFragmentClosure5 implements Runnable {
    final SectionFragment fragment;

    SectionFragmentClosure5(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.dismissFetchProgress();
    }
}
