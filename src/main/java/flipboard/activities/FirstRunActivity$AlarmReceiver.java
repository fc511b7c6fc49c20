/*
 * Broadcast receiver for first-run alarms; it hands the reminder work, with the received intent
 * and context, to FirstRunActivity.stayAwakeAndRun.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FirstRunActivity$AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FirstRunActivity.stayAwakeAndRun(context, new FirstRunActivity$AlarmReceiver$HandleReminder(this, intent, context));
    }
}
