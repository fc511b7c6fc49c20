package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat$BigPictureStyle;
import android.support.v4.app.NotificationCompat$Builder;

import flipboard.activities.FirstRunActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class BuildFlipboardNotification extends FLNotification {
    public BuildFlipboardNotification() {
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

        NotificationCompat$Builder notifBuilder = new NotificationCompat$Builder(context);

        notifBuilder.d = pIntent;
        notifBuilder.a();
        notifBuilder.y = context.getResources().getColor(R.color.brand_red);
        notifBuilder.a(title);
        notifBuilder.b(text);

        notifBuilder.a(8);
        notifBuilder.B.ledARGB = Color.WHITE;
        notifBuilder.B.ledOnMS = 800;
        notifBuilder.B.ledOffMS = 1200;
        boolean showLights = notifBuilder.B.ledOnMS != 0
                && notifBuilder.B.ledOffMS != 0;
        notifBuilder.B.flags = (notifBuilder.B.flags & ~Notification.FLAG_SHOW_LIGHTS)
                | (showLights ? Notification.FLAG_SHOW_LIGHTS : 0);

        if (!FlipboardManager.isChinaBuild) {
            NotificationCompat$BigPictureStyle style = new NotificationCompat$BigPictureStyle(
                notifBuilder);
            BitmapDrawable bm = (BitmapDrawable) context.getResources().getDrawable(R.drawable.build_magazine_bg);
            style.a = bm.getBitmap();
            style.a(text);
        }
        notifBuilder.c(text);

        Notification notification = notifBuilder.b();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
}
