package flipboard.activities;

import android.view.View;

class DetailActivityClosure6NoContentTask implements Runnable {

    final DetailActivityClosure6 sectionObserver;

    DetailActivityClosure6NoContentTask(DetailActivityClosure6 sectionObserver) { this.sectionObserver = sectionObserver; }

    @Override
    public void run() {
        if (sectionObserver.activity.loadingMorePage != null) {
            DetailActivity$LoadingMorePage page = sectionObserver.activity.loadingMorePage;
            page.noContentView.setLoading(false);
            page.noContentView.findViewById(2131493229)
                    .setVisibility(View.GONE);
        }

    }
}
