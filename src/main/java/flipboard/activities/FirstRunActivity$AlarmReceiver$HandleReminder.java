/*
 * Handles a first-run alarm broadcast on API 16 and later. A reminder alarm either posts a
 * notification and counts it in shared preferences, or cancels the pending alarm when reminders
 * should stop.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.notifications.BuildFlipboardNotification;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.util.AppStateHelper;

class FirstRunActivity$AlarmReceiver$HandleReminder implements Runnable {
    final FirstRunActivity$AlarmReceiver receiver;
    final Intent intent;
    final Context context;
    private final String prefKey = "pref_times_first_launch_reminder_shown";

    FirstRunActivity$AlarmReceiver$HandleReminder(FirstRunActivity$AlarmReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    @TargetApi(16)
    public void run() {
        boolean mayNotify = false;
        // On older platform versions the alarm is ignored entirely.
        if (Build.VERSION.SDK_INT >= 16) {
            String alarmAction = this.intent.getStringExtra("extra_alarm_action");
            ConfigSetting refreshedSettings = FlipboardManager.instance.getRefreshedSettings();
            boolean hasActiveActivities = AppStateHelper.getInstance().hasActiveActivities();
            boolean isLoggedIn = FlipboardManager.instance.user.isLoggedIn();
            // Only the reminder action is handled; any other action string does nothing.
            if (alarmAction.equals("alarm_action_reminder")) {
                SharedPreferences.Editor edit;
                int timesShown = FlipboardManager.instance.preferences.getInt(this.prefKey, 0);
                // A notification is allowed only while the config enables it and the stored count
                // is below its maximum. For example, with a maximum of 3, counts 0, 1 and 2
                // qualify.
                if (refreshedSettings.FirstRunNotificationEnabled && timesShown < refreshedSettings.FirstRunNotificationMaxTimes) {
                    mayNotify = true;
                }
                // A logged-in user, an app with active activities, or a used-up allowance stops
                // the reminders: the matching alarm is cancelled instead of notifying.
                if (!mayNotify || isLoggedIn || hasActiveActivities) {
                    PendingIntent pendingAlarm = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, this.intent, 268435456);
                    ((AlarmManager) FlipboardApplication.instance.getSystemService("alarm")).cancel(pendingAlarm);
                    return;
                }
                FirstRunActivity.logReminderEvent(UsageEvent.EventAction.trigger_notification);
                new BuildFlipboardNotification().show(this.context);
                edit = FlipboardManager.instance.preferences.edit();
                // Incrementing after posting makes each shown notification count toward the
                // maximum.
                edit.putInt(this.prefKey, timesShown + 1);
                edit.apply();
            }
        }
    }
}
