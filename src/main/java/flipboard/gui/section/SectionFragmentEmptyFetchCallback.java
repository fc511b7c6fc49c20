/*
 * Whatever object it receives, posts a maintenance dialog runnable to the main thread through the
 * loaded-items action's section fragment.
 */
package flipboard.gui.section;

import flipboard.util.Callback;

class SectionFragmentEmptyFetchCallback implements Callback<Object> {
    final SectionFragmentLoadedItemsAction parent;

    SectionFragmentEmptyFetchCallback(SectionFragmentLoadedItemsAction parent) {
        this.parent = parent;
    }

    @Override
    public final void call(Object object) {
        this.parent.sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentMaintenanceDialogShower(this));
    }
}
