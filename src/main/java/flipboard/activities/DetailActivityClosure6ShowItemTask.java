package flipboard.activities;

import android.view.View;

import flipboard.util.SocialHelper;

class DetailActivityClosure6ShowItemTask implements Runnable {

    final DetailActivityClosure6 sectionObserver;

    DetailActivityClosure6ShowItemTask(DetailActivityClosure6 sectionObserver) { this.sectionObserver = sectionObserver; }

    @Override
    public void run() {
        DetailActivity activity = sectionObserver.activity;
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
