package flipboard.gui.section;

class SectionFragmentLastPageJump implements Runnable {
    final SectionScrubber scrubber;
    final int position;
    final SectionFragment fragment;

    SectionFragmentLastPageJump(SectionFragment sectionFragment, SectionScrubber sectionScrubber, int i) {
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
            this.fragment.flipboardManager.postToMainThread(new SectionFragmentLastPageShownNotifier(this, i));
        }
    }
}
