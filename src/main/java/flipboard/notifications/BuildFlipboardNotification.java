/*
 * Builds a fixed reminder notification that opens FirstRunActivity at start page 1 with a flag
 * marking the launch as coming from this reminder. Text and title come from string resources. The
 * alert fires only once while the notification is shown, and outside the China build a bundled
 * image appears as the expanded big picture. No download is involved, so building does not wait on
 * the network.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import flipboard.activities.FirstRunActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class BuildFlipboardNotification extends FLNotification {
    public BuildFlipboardNotification() {
        // Fixed id 4: showing it again replaces the same notification and its pending intent.
        super(4);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final Notification buildNotification(Context context) {
        String text = context.getResources().getString(R.string.submit_reminder_notif_text);
        String title = context.getResources().getString(R.string.submit_reminder_notif_title);
        if (FlipboardManager.instance.useTrackedTasks) {
            title += " beta";
        }
        Intent intent = new Intent(context, FirstRunActivity.class);
        intent.putExtra("extra_first_run_start_page", 1);
        intent.putExtra("extra_submit_reminder_notification_usage", true);
        intent.putExtra("extra_notification_id", notificationId);
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent,
            PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);

        notifBuilder.setContentIntent(pIntent);
        notifBuilder.setSmallIcon(R.drawable.ic_notification_default);
        notifBuilder.setColor(context.getResources().getColor(R.color.brand_red));
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText(text);

        // Showing the same id again while it is displayed does not sound or vibrate again.
        notifBuilder.setOnlyAlertOnce(true);
        // White light, 800 ms on and 1200 ms off.
        notifBuilder.setLights(Color.WHITE, 800, 1200);

        // The China build gets no big-picture style, only the text lines.
        if (!FlipboardManager.isChinaBuild) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(
                notifBuilder);
            // The drawable must be a BitmapDrawable, or this cast throws.
            BitmapDrawable bm = (BitmapDrawable) context.getResources().getDrawable(R.drawable.build_magazine_bg);
            style.bigPicture(bm.getBitmap());
            style.setSummaryText(text);
        }
        notifBuilder.setSubText(text);

        Notification notification = notifBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
}
