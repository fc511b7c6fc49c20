/*
 * Reports the captured page index as requested to the fragment's ad manager;
 * SectionFragmentFlipCompletingHandler queues it in the background only after seeing a non-null ad
 * manager.
 */
package flipboard.gui.section;

class SectionFragmentAdPageRequestNotifier implements Runnable {
    final int theCurrentViewIndex;
    final SectionFragmentFlipCompletingHandler parent;

    SectionFragmentAdPageRequestNotifier(SectionFragmentFlipCompletingHandler parent, int currentViewIndex) {
        this.parent = parent;
        this.theCurrentViewIndex = currentViewIndex;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.adManager.onPageRequested(this.theCurrentViewIndex);
    }
}
