package flipboard.gui.section;

class SectionFragmentClosure29 implements Runnable {
    final SectionScrubber scrubber;
    final int position;
    final SectionFragment fragment;

    SectionFragmentClosure29(SectionFragment sectionFragment, SectionScrubber sectionScrubber, int i) {
        this.fragment = sectionFragment;
        this.scrubber = sectionScrubber;
        this.position = i;
    }

    @Override
    public void run() {
        this.scrubber.setPosition(this.position);
        this.fragment.selectPage(this.position);
        if (this.fragment.adManager != null) {
            int i = this.fragment.currentViewIndex;
            this.fragment.flipboardManager.postToMainThread(new SectionFragmentClosure29x1(this, i));
        }
    }
}
