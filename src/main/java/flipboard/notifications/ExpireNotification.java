/*
 * Wraps another notification, taking over its id and content. After showing it, schedules a
 * broadcast to NotificationExpirationReciever at expireTime that carries the id.
 */
package flipboard.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import flipboard.app.FlipboardApplication;

public class ExpireNotification extends FLNotification {
    private final FLNotification notification;
    /**
     * Wall-clock time in milliseconds, as AlarmManager.RTC expects; an RTC alarm does not wake the
     * device.
     */
    private final long expireTime;

    public ExpireNotification(FLNotification notification, long expireTime) {
        super(notification.notificationId);
        this.notification = notification;
        this.expireTime = expireTime;
    }

    @Override
    protected final Notification buildNotification(Context context) {
        // Calls the wrapped builder directly, so the wrapped object's deleteIntent is not applied;
        // createNotification applies this wrapper's deleteIntent instead.
        return notification.buildNotification(context);
    }

    @Override
    public final void show(Context context) {
        super.show(context);

        // Uses the application context rather than the one passed in. The id as request code, with
        // FLAG_CANCEL_CURRENT, makes a later expiry for the same id replace the earlier alarm.
        Intent intent = new Intent(FlipboardApplication.instance, NotificationExpirationReciever.class);
        intent.putExtra("extra_notification_id", notificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance, notificationId, intent,
            PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager)FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
                expireTime, pendingIntent);
    }
}
