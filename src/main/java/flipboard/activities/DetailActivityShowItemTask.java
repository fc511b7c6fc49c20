/*
 * Presents the item that the section observer found. An album is handed off as a section and the
 * detail screen closes; any other item is built into a view and shown.
 */
package flipboard.activities;

import android.view.View;

import flipboard.util.SocialHelper;

class DetailActivityShowItemTask implements Runnable {

    final DetailActivitySectionLoadObserver sectionObserver;

    DetailActivityShowItemTask(DetailActivitySectionLoadObserver sectionObserver) { this.sectionObserver = sectionObserver; }

    @Override
    public void run() {
        DetailActivity activity = sectionObserver.activity;
        // The observer queues this task only after it has set a non-null currentItem.
        if (activity.currentItem.isAlbum()) {
            SocialHelper.openSection(activity.currentItem, activity, activity.contentDiscoveryExtras);
            activity.finish();
        } else {
            View itemView = activity.createItemView(activity.currentItem);
            activity.updateRequestedOrientation();
            activity.showDetailView(itemView, activity.currentItem);
        }
    }
}
