/*
 * Handles a notification's delete broadcast: it reads the id from extra_clear_id (-1 if absent),
 * then clears that id's stored messages and its notification.
 */
package flipboard.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearNotificationReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int notificationId = intent.getIntExtra("extra_clear_id", -1);
        FlipboardGCMIntentService.clearNotification(context, notificationId);
	}
}
