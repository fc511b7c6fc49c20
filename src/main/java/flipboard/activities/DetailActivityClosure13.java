package flipboard.activities;

class DetailActivityClosure13 implements Runnable {

    final DetailActivity activity;

    final int pageIndex;

    DetailActivityClosure13(DetailActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() { activity.refreshAds(pageIndex, true); }
}
