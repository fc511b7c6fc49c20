package flipboard.activities;

class DetailActivityClosure15 implements Runnable {

    final DetailActivity activity;

    final int pageIndex;

    DetailActivityClosure15(DetailActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() { activity.refreshAds(pageIndex, false); }
}
