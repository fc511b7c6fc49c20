package flipboard.activities;

import android.view.View;

import flipboard.util.SocialHelper;

class DetailActivityClosure6ShowItemTask implements Runnable {

    final DetailActivityClosure6 sectionObserver;

    DetailActivityClosure6ShowItemTask(DetailActivityClosure6 sectionObserver) { this.sectionObserver = sectionObserver; }

    @Override
    public void run() {
        DetailActivity activity = sectionObserver.activity;
        if (activity.item.isAlbum()) {
            SocialHelper.openSection(activity.item, activity, activity.contentDiscoveryExtras);
            activity.finish();
        } else {
            View itemView = activity.createItemView(activity.item);
            activity.updateRequestedOrientation();
            activity.showDetailView(itemView, activity.item);
        }
    }
}
