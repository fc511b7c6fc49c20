package flipboard.gui.section;

class SectionFragmentFirstPageJump implements Runnable {
    final SectionScrubber scrubber;
    final SectionFragment fragment;

    SectionFragmentFirstPageJump(SectionFragment sectionFragment, SectionScrubber sectionScrubber) {
        this.fragment = sectionFragment;
        this.scrubber = sectionScrubber;
    }

    @Override
    public void run() {
        this.scrubber.setPosition(0);
        this.fragment.selectPage(0);
        if (this.fragment.adManager != null) {
            int i2 = this.fragment.currentViewIndex;
            this.fragment.flipboardManager.postToMainThread(new SectionFragmentFirstPageShownNotifier(this, i2));
        }
    }
}
