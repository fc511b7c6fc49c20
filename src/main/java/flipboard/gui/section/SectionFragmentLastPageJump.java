/*
 * Runnable that moves the scrubber and the fragment's selected page to a fixed position. When an
 * ad manager exists, it then posts a separate main-thread task. That task reports as shown the
 * fragment's current view index, read after selectPage has run.
 */
package flipboard.gui.section;

class SectionFragmentLastPageJump implements Runnable {
    final SectionScrubber scrubber;
    final int position;
    final SectionFragment fragment;

    SectionFragmentLastPageJump(SectionFragment sectionFragment, SectionScrubber scrubber, int position) {
        this.fragment = sectionFragment;
        this.scrubber = scrubber;
        this.position = position;
    }

    @Override
    public void run() {
        this.scrubber.setPosition(this.position);
        this.fragment.selectPage(this.position);
        if (this.fragment.adManager != null) {
            int pageIndex = this.fragment.currentViewIndex;
            this.fragment.flipboardManager.postToMainThread(new SectionFragmentLastPageShownNotifier(this, pageIndex));
        }
    }
}
