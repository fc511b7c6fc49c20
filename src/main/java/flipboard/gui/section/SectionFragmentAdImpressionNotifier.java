/*
 * Tells the fragment's ad manager that the page at the stored index was shown, doing nothing if
 * the fragment has no ad manager.
 */
package flipboard.gui.section;

import flipboard.service.FLAdManager;

class SectionFragmentAdImpressionNotifier implements Runnable {
    final int pageIndex;
    final SectionFragment fragment;

    SectionFragmentAdImpressionNotifier(SectionFragment sectionFragment, int pageIndex) {
        this.fragment = sectionFragment;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        // Read once into a local so the null check and the call use the same instance.
        FLAdManager adManager = this.fragment.adManager;
        if (adManager != null) {
            adManager.onPageShown(this.pageIndex);
        }
    }
}
