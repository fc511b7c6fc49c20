/*
 * Runnable that refreshes ads for one page index fixed at construction, passing true as
 * refreshAds' second argument, as the new-item resetter does.
 */
package flipboard.activities;

class DetailActivityInitialAdLoader implements Runnable {

    final DetailActivity activity;

    final int pageIndex;

    DetailActivityInitialAdLoader(DetailActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() { activity.refreshAds(pageIndex, true); }
}
