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

    FirstRunActivity$AlarmReceiver$HandleReminder(FirstRunActivity$AlarmReceiver firstRunActivity$AlarmReceiver, Intent intent, Context context) {
        this.receiver = firstRunActivity$AlarmReceiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    @TargetApi(16)
    public void run() {
        boolean z = false;
        // On older platform versions the alarm is ignored entirely.
        if (Build.VERSION.SDK_INT >= 16) {
            String stringExtra = this.intent.getStringExtra("extra_alarm_action");
            ConfigSetting refreshedSettings = FlipboardManager.instance.getRefreshedSettings();
            boolean hasActiveActivities = AppStateHelper.getInstance().hasActiveActivities();
            boolean isLoggedIn = FlipboardManager.instance.user.isLoggedIn();
            // Only the reminder action is handled; any other action string does nothing.
            if (stringExtra.equals("alarm_action_reminder")) {
                SharedPreferences.Editor edit;
                int i = FlipboardManager.instance.preferences.getInt(this.prefKey, 0);
                // A notification is allowed only while the config enables it and the stored count
                // is below its maximum. For example, with a maximum of 3, counts 0, 1 and 2
                // qualify.
                if (refreshedSettings.FirstRunNotificationEnabled && i < refreshedSettings.FirstRunNotificationMaxTimes) {
                    z = true;
                }
                // A logged-in user, an app with active activities, or a used-up allowance stops
                // the reminders: the matching alarm is cancelled instead of notifying.
                if (!z || isLoggedIn || hasActiveActivities) {
                    PendingIntent broadcast = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, this.intent, 268435456);
                    ((AlarmManager) FlipboardApplication.instance.getSystemService("alarm")).cancel(broadcast);
                    return;
                }
                FirstRunActivity.logReminderEvent(UsageEvent.EventAction.trigger_notification);
                new BuildFlipboardNotification().show(this.context);
                edit = FlipboardManager.instance.preferences.edit();
                // Incrementing after posting makes each shown notification count toward the
                // maximum.
                edit.putInt(this.prefKey, i + 1);
                edit.apply();
            }
        }
    }
}
