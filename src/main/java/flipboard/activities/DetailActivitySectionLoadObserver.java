/*
 * Waits for a section update to end, then looks up the item the detail screen was opened for. If
 * the item is found, it becomes both the current and the displayed item and
 * DetailActivityShowItemTask is queued. If not, the observer retries a bounded number of times and
 * then queues DetailActivityNoContentTask. IN_PROGRESS messages go to
 * DetailActivityLoadProgressTask.
 */
package flipboard.activities;

import flipboard.service.Section$Message;
import flipboard.util.Log;
import flipboard.util.Observer;

class DetailActivitySectionLoadObserver implements Observer {

    /**
     * Counts END_UPDATE messages. It is only incremented here and is checked against the retry
     * limit of 40.
     */
    int loadAttempts;

    final DetailActivity activity;

    DetailActivitySectionLoadObserver(DetailActivity activity) { this.activity = activity; }

    @Override
    public void notify(Object source, Object event, Object arg) {
        Section$Message message = (Section$Message) event;
        switch (message) {
            case END_UPDATE:
                ++loadAttempts;
                // Removed on each END_UPDATE; a retry adds it back, so the observer only hears
                // further messages when a retry asks for them.
                activity.section.removeObserver(this);
                activity.fetchNewSection = false;
                if (activity.section.hasItems()) {
                    activity.currentItem = activity.section.findItem(activity.currentItemId);
                    if (activity.currentItem != null) {
                        activity.displayedItem = activity.currentItem;
                        if (!activity.isFinishing()) {
                            activity.flipboardManager.runOnMainThread(
                                    new DetailActivityShowItemTask(this));
                        }
                    }
                } else {
                    Log.mainLog.warn("Section has no items in detailview",
                                  new Object[0]);
                }

                // Also true when the section had no items, since currentItem is then left
                // unchanged.
                if (activity.currentItem == null) {
                    // Retry a limited number of times before showing the no-content view
                    if (activity.section.hasItems() && loadAttempts < 40 && !activity.section.isEndOfFeed()) {
                        activity.fetchNewSection = true;
                        activity.section.addObserver(this);
                        // DetailActivitySectionUpdateTask calls fetchUpdate after a delay of 50.
                        // The observer is added back before this call so that it is listening when
                        // that update ends.
                        activity.flipboardManager.postDelayedOnHandler(50,
                                new DetailActivitySectionUpdateTask(this));
                    } else {
                        // Reached when the section is empty, at end of feed, or on the 40th
                        // END_UPDATE without the item (loadAttempts is then 40 and fails the
                        // check).
                        Log.mainLog.warn(
                                "DetailView is null after section load, showing no-content view instead",
                                new Object[0]);
                        if (!activity.isFinishing()) {
                            activity.flipboardManager.runOnMainThread(
                                    new DetailActivityNoContentTask(this));
                        }
                    }
                }
                break;
            // arg is passed along unchanged, and the task decides whether it means loading.
            case IN_PROGRESS:
                activity.flipboardManager.runOnMainThread(
                        new DetailActivityLoadProgressTask(this, arg));
                break;
            default:
                break;
        }

    }
}
