/*
 * Runnable queued by the section observer on an IN_PROGRESS message; it shows the loading
 * indicator on the loading-more page.
 */
package flipboard.activities;

class DetailActivityLoadProgressTask implements Runnable {

    final Object inProgress;

    final DetailActivitySectionLoadObserver sectionObserver;

    DetailActivityLoadProgressTask(DetailActivitySectionLoadObserver sectionObserver, Object inProgress) {
        this.sectionObserver = sectionObserver;
        this.inProgress = inProgress;
    }

    @Override
    public void run() {
        // A null or non-Boolean argument counts as not loading, and a false value hides nothing;
        // it only skips the call.
        boolean loading = Boolean.TRUE.equals(inProgress);
        if (sectionObserver.activity.loadingMorePage != null && loading) {
            sectionObserver.activity.loadingMorePage.showLoading();
        }

    }
}
