package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat$BigPictureStyle;
import android.support.v4.app.NotificationCompat$Builder;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;

public class BigPictureStyleNotification extends FLNotification {
    private final long timestamp;
    public String title;
    private final String url;
    private final String text;
    private final String thumbUrl;
    private final Bundle usage;

    public BigPictureStyleNotification(int notificationId, String text, String url, String thumbUrl,
                                       long timestamp, Bundle usage) {
        super(notificationId);
        this.text = text;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.timestamp = timestamp;
        this.usage = usage;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final Notification buildNotification(Context context) {
        Intent intent = new Intent(context, FlipboardUrlHandler.class);
        intent.putExtra("extra_notification_usage", usage);
        intent.putExtra("extra_notification_id", notificationId);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent,
            PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap bitmap;
        NotificationCompat$Builder notifBuilder = new NotificationCompat$Builder(context);

        if (title == null) {
            title = context.getString(R.string.app_name);

            if (FlipboardManager.instance.useTrackedTasks) {
                title += " beta";
            }
        }

        FLNotification$NotificationThumb thumb = null;
        if (thumbUrl != null) {
            thumb = new FLNotification$NotificationThumb(thumbUrl);
        }

        bitmap = loadScaledBitmap(thumb, 768, 380);

        notifBuilder.d = pIntent;
        notifBuilder.a();
        notifBuilder.y = context.getResources().getColor(R.color.brand_red);
        notifBuilder.a(timestamp > 0 ? timestamp * 1000L : System.currentTimeMillis());
        notifBuilder.a(title);
        notifBuilder.b(text);

        if (bitmap != null) {
            NotificationCompat$BigPictureStyle style = new NotificationCompat$BigPictureStyle(notifBuilder);
            style.a = bitmap;
            style.a(text);
        }

        notifBuilder.c(text);

        Notification notification = notifBuilder.b();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
}
