/*
 * Runs on the main thread when the next page of section list items arrives. It appends the page's
 * items, drops the loading placeholder row and stores the page key for the following request.
 */
package flipboard.activities;

import flipboard.model.SectionListResult;

class SubsectionActivity$ListItemAdapter$NextPageObserver$AppendPage implements Runnable {
    final SubsectionActivity$ListItemAdapter$NextPageObserver outer;
    final SectionListResult result;

    SubsectionActivity$ListItemAdapter$NextPageObserver$AppendPage(SubsectionActivity$ListItemAdapter$NextPageObserver outer, SectionListResult result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        if (result.getItems() != null) {
            outer.adapter.appendItems(result.getItems());
            // The placeholder is removed, and the adapter notified, only when a loading
            // placeholder exists.
            if (outer.adapter.loadingItem != null) {
                outer.adapter.items.remove(outer.adapter.loadingItem);
                outer.adapter.notifyDataSetChanged();
            }
        }
        // The key is stored even when the page had no items, so a null key from the server
        // replaces the old one.
        outer.adapter.nextPageKey = result.pageKey;
    }
}
