/*
 * Runnable queued when the section load gives up: it ends the loading state of the no-content view
 * on the loading-more page and hides that view's loading child.
 */
package flipboard.activities;

import android.view.View;
import flipboard.app.R;

class DetailActivityNoContentTask implements Runnable {

    final DetailActivitySectionLoadObserver sectionObserver;

    DetailActivityNoContentTask(DetailActivitySectionLoadObserver sectionObserver) { this.sectionObserver = sectionObserver; }

    @Override
    public void run() {
        // Nothing happens when there is no loading-more page.
        if (sectionObserver.activity.loadingMorePage != null) {
            DetailActivity$LoadingMorePage page = sectionObserver.activity.loadingMorePage;
            page.noContentView.setLoading(false);
            page.noContentView.findViewById(R.id.loading)
                    .setVisibility(View.GONE);
        }

    }
}
