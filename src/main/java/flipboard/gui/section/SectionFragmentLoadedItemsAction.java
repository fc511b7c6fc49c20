/*
 * RxJava action that receives the items loaded for the section. An empty list starts an update
 * fetch for the section with an empty-fetch callback instead. Otherwise the items are processed
 * with the refresh flag set.
 */
package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

class SectionFragmentLoadedItemsAction implements Action1 {
    final SectionFragment sectionFragment;

    SectionFragmentLoadedItemsAction(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void call(Object object) {
        List items = (List) object;
        if (items.isEmpty()) {
            SectionFragmentEmptyFetchCallback callback = new SectionFragmentEmptyFetchCallback(this);
            this.sectionFragment.section.fetchUpdate(false, callback, null);
            return;
        }
        this.sectionFragment.processNewItems(items, true);
    }
}
