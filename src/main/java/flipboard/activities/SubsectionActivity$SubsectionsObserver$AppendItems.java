/*
 * Runs on the main thread to add one page of subsection items. It first stores the page key for
 * the next request, then appends the items and redraws the list.
 */
package flipboard.activities;

import java.util.List;

class SubsectionActivity$SubsectionsObserver$AppendItems implements Runnable {
    final SubsectionActivity$SubsectionsObserver outer;
    final String pageKey;
    final List items;

    SubsectionActivity$SubsectionsObserver$AppendItems(SubsectionActivity$SubsectionsObserver outer, String pageKey, List items) {
        this.outer = outer;
        this.pageKey = pageKey;
        this.items = items;
    }

    @Override
    public void run() {
        outer.adapter.nextPageKey = this.pageKey;
        outer.adapter.appendItems(this.items);
        outer.adapter.notifyDataSetChanged();
    }
}
