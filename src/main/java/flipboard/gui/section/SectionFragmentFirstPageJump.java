/*
 * Moves the scrubber and the fragment to the first page, then, if ads are active, posts to the
 * main thread a shown report for the current page index.
 */
package flipboard.gui.section;

class SectionFragmentFirstPageJump implements Runnable {
    final SectionScrubber scrubber;
    final SectionFragment fragment;

    SectionFragmentFirstPageJump(SectionFragment sectionFragment, SectionScrubber scrubber) {
        this.fragment = sectionFragment;
        this.scrubber = scrubber;
    }

    @Override
    public void run() {
        this.scrubber.setPosition(0);
        this.fragment.selectPage(0);
        if (this.fragment.adManager != null) {
            // Read after selectPage and stored in the runnable, so the report uses the index from
            // this moment.
            int pageIndex = this.fragment.currentViewIndex;
            this.fragment.flipboardManager.postToMainThread(new SectionFragmentFirstPageShownNotifier(this, pageIndex));
        }
    }
}
