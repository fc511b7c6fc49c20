/*
 * Listens to the ad manager. When an ad arrives, it posts a task to the main thread that inserts
 * an ad page into the detail view. Other messages are ignored.
 */
package flipboard.activities;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$Message;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.util.Observer;

class DetailActivityAdManagerObserver implements Observer {

    final DetailActivity activity;

    DetailActivityAdManagerObserver(DetailActivity activity) { this.activity = activity; }

    @Override
    public void notify(Object source, Object event, Object arg) {
        FLAdManager$Message message = (FLAdManager$Message) event;
        Ad ad = (Ad) arg;
        switch (message) {
            case AD_RECEIVED:
                Log log = FLAdManager.LOG;
                Object[] logArgs = new Object[] { ad.min_pages_before_shown };
                // The ad is not handed to the task, which only calls insertAdPage on the activity.
                FlipboardManager.instance.runOnMainThread(new DetailActivityAdReceivedInsertAdTask(
                        this));
                break;
            default:
                break;
        }

    }
}
