package flipboard.activities;

class DetailActivityClosure6ProgressTask implements Runnable {

    final Object inProgress;

    final DetailActivityClosure6 sectionObserver;

    DetailActivityClosure6ProgressTask(DetailActivityClosure6 sectionObserver, Object inProgress) {
        this.sectionObserver = sectionObserver;
        this.inProgress = inProgress;
    }

    @Override
    public void run() {
        boolean loading = Boolean.TRUE.equals(inProgress);
        if (sectionObserver.activity.loadingMorePage != null && loading) {
            sectionObserver.activity.loadingMorePage.showLoading();
        }

    }
}
