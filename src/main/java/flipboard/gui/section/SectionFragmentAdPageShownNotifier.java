/*
 * Notifies the fragment's ad manager that the page at the captured index was shown, skipping the
 * call if the fragment has no ad manager when it runs.
 */
package flipboard.gui.section;

class SectionFragmentAdPageShownNotifier implements Runnable {
    final int pageIndex;
    final SectionFragment fragment;

    SectionFragmentAdPageShownNotifier(SectionFragment sectionFragment, int pageIndex) {
        this.fragment = sectionFragment;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        if (this.fragment.adManager != null) {
            this.fragment.adManager.onPageShown(this.pageIndex);
        }
    }
}
