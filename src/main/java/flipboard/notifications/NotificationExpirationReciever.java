/*
 * Cancels the notification whose id arrives in the "extra_notification_id" extra of the received
 * broadcast.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationExpirationReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("extra_notification_id", -1);
        // A missing extra yields -1, so only a non-negative id causes a cancel.
        if (id >= 0) {
            FLNotification.cancel2(context, id);
        }
    }
}
