/*
 * Decides which comeback-reminder variant a first-launch home-feed user belongs to and, if the
 * user leaves the app, shows a one-off image notification an hour later. startObserving registers
 * an app-state observer that sets an alarm on backgrounding and cancels it on foregrounding. When
 * the alarm fires, ComebackNotificationReceiver detaches that observer, records that the
 * notification was shown, and picks the image and copy from the user's test group. A preference
 * flag stored under KEY_DISPLAYED limits the notification to one showing, and each path checks it
 * together with the first-launch condition before acting.
 */
package flipboard.abtest.testcase;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.R;
import flipboard.notifications.BigPictureStyleNotification;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.util.AppStateHelper;
import flipboard.util.Observer;

public class ComebackNotificationExperiment {

    /**
     * Each variant owns a pair of bounds passed to PseudoRandom.isInRange, an id reported to
     * Experiments, and whether a notification is shown; the ranges as listed do not overlap.
     */
    public enum TestGroup {
        CONTROL(1, 10, 1),
        NOTIFICATION_1(11, 20, 2),
        NOTIFICATION_2(21, 30, 3),
        NOTIFICATION_3(31, 40, 4),
        NOTIFICATION_4(41, 50, 5),
        NOTIFICATION_5(51, 60, 6),
        NOTIFICATION_6(61, 70, 7);

        public final int lowerBound;
        public final int upperBound;
        public final int groupId;
        public final boolean showNotification;

        TestGroup(int lower, int upper, int groupId) {
            this.lowerBound = lower;
            this.upperBound = upper;
            this.groupId = groupId;
            // Only CONTROL, with group id 1, is kept from seeing the notification.
            this.showNotification = groupId != 1;
        }
    }

    /**
     * Returns the first group, in declaration order, whose bounds isInRange accepts for this
     * device's udid under experiment 83, and reports that group to Experiments on every call that
     * finds one. It returns null when the user is not being taken into the home feed, or when no
     * group matches.
     */
    public static TestGroup getTestGroup() {
        FlipboardManager context = FlipboardManager.instance;
        TestGroup selectedTestGroup = null;
        if (BundledHomeFeedOnboarding.shouldTakeNewUserIntoHomeFeed()) {
            String userId = context.udid;
            for (TestGroup testGroup : TestGroup.values()) {
                if (PseudoRandom.isInRange(83, userId, 100, testGroup.lowerBound, testGroup.upperBound)) {
                    Experiments.recordClientExperiment(83, testGroup.groupId);
                    selectedTestGroup = testGroup;
                    break;
                }
            }
        }
        return selectedTestGroup;
    }

    public static boolean shouldShowNotification() {
        TestGroup testGroup = getTestGroup();
        // A user outside the experiment (a null group) still gets the notification, so only
        // CONTROL makes this return false.
        return testGroup == null || testGroup.showNotification;
    }

    /**
     * Kept so stopObserving can remove the same instance that startObserving added; it stays null
     * until startObserving registers one.
     */
    private static Observer<AppStateHelper, AppStateHelper.Message, Activity> appStateObserver;

    /**
     * Returns false until the receiver stores true under KEY_DISPLAYED; after that, no further
     * alarm is set and no further notification is shown.
     */
    static boolean wasNotificationDisplayed() {
        FlipboardManager context = FlipboardManager.instance;
        return context.preferences.getBoolean(KEY_DISPLAYED, false);
    }

    static final String KEY_DISPLAYED = "pref_key_comeback_notification_experiment_displayed";

    public static void startObserving() {
        // Registers nothing once the notification has been shown, or outside the first home-feed
        // launch.
        if (BundledHomeFeedOnboarding.isInHomeFeedFirstLaunch() && !wasNotificationDisplayed()) {
            appStateObserver = new Observer<AppStateHelper, AppStateHelper.Message, Activity>() {
                @Override
                public void notify(AppStateHelper sender, AppStateHelper.Message message, Activity activity) {
                    // Backgrounding sets the alarm and foregrounding cancels it, so the reminder
                    // fires only if the user stays away a full hour.
                    if (message == AppStateHelper.Message.BACKGROUNDED) {
                        // Rechecked here because the flag or the launch state may have changed
                        // since the observer was registered.
                        if (BundledHomeFeedOnboarding.isInHomeFeedFirstLaunch() && !wasNotificationDisplayed()) {
                            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            // 1000 * 60 * 60 ms = 3,600,000 ms, which is one hour after the app
                            // went to the background.
                            long triggerTimeMillis = System.currentTimeMillis() + 1000 * 60 * 60;
                            // Each call builds a matching PendingIntent, so setting the alarm
                            // again replaces a pending one rather than adding a second, and the
                            // cancel on foreground finds it.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTimeMillis, createReminderIntent(activity));
                            logReminderEvent(UsageEvent.EventAction.schedule_notification);
                        }
                    } else if (message == AppStateHelper.Message.FOREGROUNDED) {
                        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(createReminderIntent(activity));
                    }
                }
            };
            AppStateHelper.getInstance().addObserver(appStateObserver);
        }
    }

    public static void stopObserving() {
        if (appStateObserver != null) {
            AppStateHelper.getInstance().removeObserver(appStateObserver);
        }
    }

    /**
     * Request code 0, an explicit intent to ComebackNotificationReceiver and flags 0 make every
     * call yield a matching PendingIntent, which lets set and cancel refer to the same alarm.
     */
    static PendingIntent createReminderIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ComebackNotificationReceiver.class), 0);
    }

    /**
     * Submits a firstlaunch usage event of type reminder with the given action; it is used both
     * when the alarm is scheduled and when the notification fires.
     */
    static void logReminderEvent(UsageEvent.EventAction eventAction) {
        UsageEvent usageEvent = new UsageEvent(eventAction, UsageEvent.EventCategory.firstlaunch);
        usageEvent.set(UsageEvent.CommonEventData.type, "reminder");
        usageEvent.submit();
    }

    public static class ComebackNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Detaches the observer first, so later app-state changes no longer set or cancel
            // alarms.
            stopObserving();
            boolean wasNotificationDisplayed = wasNotificationDisplayed();
            if (BundledHomeFeedOnboarding.isInHomeFeedFirstLaunch() && !wasNotificationDisplayed) {
                FlipboardManager manager = FlipboardManager.instance;
                // The flag is saved before the notification is built, so a repeated broadcast
                // finds it set and does nothing.
                manager.preferences.edit().putBoolean(KEY_DISPLAYED, true).apply();

                // Users outside the experiment are shown the CONTROL variant, which the switch
                // handles through its default branch.
                TestGroup testGroup = getTestGroup();
                if (testGroup == null) {
                    testGroup = TestGroup.CONTROL;
                }

                String imageUrl;
                int titleRes;
                int textRes;
                // Each group picks an image and a title/text pair; CONTROL has no case of its own
                // and falls to default, getting the same content as NOTIFICATION_1.
                switch (testGroup) {
                    default:
                    case NOTIFICATION_1:
                        // Control group, also used for NOTIFICATION_1
                        imageUrl = "http://cdn.example/notifications/Android-Comeback-Notification-Experiment.jpg";
                        titleRes = R.string.comeback_notification_title_1;
                        textRes = R.string.comeback_notification_text_1;
                        break;
                    case NOTIFICATION_2:
                        // Test group #2 - grid image, control copy
                        imageUrl = "http://cdn.example/notifications/android-notification-grid.jpg";
                        titleRes = R.string.comeback_notification_title_1;
                        textRes = R.string.comeback_notification_text_1;
                        break;
                    case NOTIFICATION_3:
                        // Test group #3
                        imageUrl = "http://cdn.example/notifications/Android-Comeback-Notification-Experiment.jpg";
                        titleRes = R.string.comeback_notification_title_5;
                        textRes = R.string.comeback_notification_text_2;
                        break;
                    case NOTIFICATION_4:
                        // Test group #4
                        imageUrl = "http://cdn.example/notifications/android-notification-grid.jpg";
                        titleRes = R.string.comeback_notification_title_5;
                        textRes = R.string.comeback_notification_text_2;
                        break;
                    case NOTIFICATION_5:
                        // Test group #5
                        imageUrl = "http://cdn.example/notifications/android-notification-grid.jpg";
                        titleRes = R.string.comeback_notification_title_6;
                        textRes = R.string.comeback_notification_text_2;
                        break;
                    case NOTIFICATION_6:
                        // Test group #6
                        imageUrl = "http://cdn.example/notifications/android-notification-grid.jpg";
                        titleRes = R.string.comeback_notification_title_3;
                        textRes = R.string.comeback_notification_text_2;
                        break;
                }

                String title = context.getString(titleRes);
                String text = context.getString(textRes);
                String targetUri = "flipboard://showHomeFeed";
                Bundle extras = new Bundle(1);
                extras.putBoolean("extra_submit_reminder_notification_usage", true);
                // The title is not a constructor argument; it is assigned on the instance before
                // show is called.
                BigPictureStyleNotification notification = new BigPictureStyleNotification(98457,
                        text, targetUri, imageUrl, 0L, extras);
                notification.title = title;
                notification.show(context);

                // Logged only after show, pairing with the schedule_notification event logged when
                // the alarm was set.
                logReminderEvent(UsageEvent.EventAction.trigger_notification);
            }
        }
    }
}
