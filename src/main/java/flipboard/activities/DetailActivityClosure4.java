package flipboard.activities;

class DetailActivityClosure4 implements Runnable {

    final DetailActivity activity;

    final int pageIndex;

    DetailActivityClosure4(DetailActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() { activity.refreshAds(pageIndex, true); }
}
