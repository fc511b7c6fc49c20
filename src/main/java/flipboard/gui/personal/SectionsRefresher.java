/*
 * Reapplies the fragment's filter to the current user's sections, and is posted to the main thread
 * when the user's sections change.
 */
package flipboard.gui.personal;

import flipboard.service.FlipboardManager;

/** run in main thread */
class SectionsRefresher implements Runnable {

    final TocDrawerListFragment fragment;

    SectionsRefresher(TocDrawerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The adapter is null before the view exists and after it is destroyed, so no refresh
        // happens then.
        if (fragment.sectionAdapter != null) {
            fragment.sectionAdapter.filterSections(FlipboardManager.instance.user.sections);
        }
    }

}
