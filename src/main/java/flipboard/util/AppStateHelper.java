package flipboard.util;

import android.app.Activity;

/**
 * Counts the app's started activities and tells its observers when the app comes to the
 * foreground (the first activity starts) and goes to the background (the last one stops).
 */
public class AppStateHelper extends Observable<AppStateHelper, AppStateHelper.Message, Activity> {

    public enum Message {
        FOREGROUNDED, BACKGROUNDED
    }

    private static final AppStateHelper instance = new AppStateHelper();

    public int activityCount;

    public static AppStateHelper getInstance() {
        return instance;
    }

    public boolean hasActiveActivities() {
        return activityCount > 0;
    }

    public void onActivityStopped(Activity activity) {
        if (activityCount > 0 && --activityCount == 0) {
            notifyObservers(Message.BACKGROUNDED, activity);
        }
    }
}
