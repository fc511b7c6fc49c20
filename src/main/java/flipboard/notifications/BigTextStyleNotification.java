/*
 * Builds a URL notification whose expanded view shows the full text, with the downloaded
 * thumbnail, if any, as the large icon. Like the big-picture variant, it sends taps through
 * FlipboardUrlHandler with the usage bundle and id, and blocks on loadScaledBitmap for up to 30
 * seconds. Its title is always the app name.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;

public class BigTextStyleNotification extends FLNotification {
    private final long timestamp;
    private final String url;
    private final String text;
    private final String thumbUrl;
    private final Bundle usage;

    public BigTextStyleNotification(int notificationId, String text, String url, String thumbUrl,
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
        // The id keys the pending intent, and FLAG_CANCEL_CURRENT replaces any earlier one with
        // the same id.
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent,
            PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);

        // The title is rebuilt on every build and cannot be overridden, unlike the big-picture
        // variant.
        String title = context.getString(R.string.app_name);
        if (FlipboardManager.instance.useTrackedTasks) {
            title += " beta";
        }

        FLNotification$NotificationThumb thumb = null;
        if (thumbUrl != null) {
            thumb = new FLNotification$NotificationThumb(thumbUrl);
        }

        // Caps the icon at 300 by 300; for example, a 600 by 450 thumbnail scales by max(2.0, 1.5)
        // = 2.0 to 300 by 225. Smaller images are copied unscaled, and a missing url or a timeout
        // gives null.
        Bitmap bitmap = loadScaledBitmap(thumb, 300, 300);

        notifBuilder.setContentIntent(pIntent);
        notifBuilder.setSmallIcon(R.drawable.ic_notification_default);
        notifBuilder.setColor(context.getResources().getColor(R.color.brand_red));
        // A null bitmap is passed straight through, leaving no large icon.
        notifBuilder.setLargeIcon(bitmap);
        // Seconds are converted to milliseconds; zero or below means now.
        notifBuilder.setWhen(timestamp > 0 ? timestamp * 1000L : System.currentTimeMillis());
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText(text);

        // Unlike the picture variant, the big-text style is always attached.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(notifBuilder);
        style.bigText(text);
        notifBuilder.setSubText(text);

        Notification notification = notifBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
}
