/*
 * Runnable that reports a captured page index as shown to the fragment's ad manager. The manager
 * is read when the runnable runs and must be non-null by then.
 */
package flipboard.gui.section;

class SectionFragmentPageShownReporter implements Runnable {
    final int pageIndex;
    final SectionFragment fragment;

    SectionFragmentPageShownReporter(SectionFragment sectionFragment, int pageIndex) {
        this.fragment = sectionFragment;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        this.fragment.adManager.onPageShown(this.pageIndex);
    }
}
