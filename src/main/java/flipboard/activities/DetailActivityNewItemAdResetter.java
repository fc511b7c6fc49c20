/*
 * Runnable that refreshes ads for a fixed page index, with true as refreshAds' second argument,
 * the same call the initial ad loader makes.
 */
package flipboard.activities;

class DetailActivityNewItemAdResetter implements Runnable {

    final DetailActivity activity;

    final int pageIndex;

    DetailActivityNewItemAdResetter(DetailActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() { activity.refreshAds(pageIndex, true); }
}
