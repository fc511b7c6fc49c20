/*
 * Runs on the main thread after a next-page request fails. It removes the loading placeholder row,
 * if there is one, and puts back the page key the failed request used, so the same page can be
 * requested again.
 */
package flipboard.activities;

class SubsectionActivity$ListItemAdapter$NextPageObserver$RestorePageKey implements Runnable {
    final SubsectionActivity$ListItemAdapter$NextPageObserver outer;

    SubsectionActivity$ListItemAdapter$NextPageObserver$RestorePageKey(SubsectionActivity$ListItemAdapter$NextPageObserver outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.adapter.loadingItem != null) {
            outer.adapter.items.remove(outer.adapter.loadingItem);
            outer.adapter.notifyDataSetChanged();
        }
        outer.adapter.nextPageKey = outer.pageKey;
    }
}
