/*
 * Runnable that refreshes ads for a fixed page index with false as refreshAds' second argument,
 * unlike the initial and new-item loaders, which pass true.
 */
package flipboard.activities;

class DetailActivityResumeAdRefresher implements Runnable {

    final DetailActivity activity;

    final int pageIndex;

    DetailActivityResumeAdRefresher(DetailActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() { activity.refreshAds(pageIndex, false); }
}
