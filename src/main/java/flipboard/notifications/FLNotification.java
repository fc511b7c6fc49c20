/*
 * Base class for app notifications: each subclass builds the platform Notification, and this class
 * attaches the shared deleteIntent and posts or cancels it by its integer id. show is the usual
 * entry point; it calls createNotification, which calls the subclass's buildNotification.
 * loadScaledBitmap gives subclasses a thumbnail that fits a bounding box, waiting up to 30 seconds
 * for the download.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import flipboard.io.BitmapManager$Handle;
import flipboard.util.Log;

public abstract class FLNotification {
    public static final Log log = Log.getLogger("notification");

    public static int defaultFlags = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

    public PendingIntent deleteIntent;

    /**
     * Used as the NotificationManager id and, in subclasses, as the pending-intent request code.
     */
    public int notificationId;

    public FLNotification(int notificationId) {
        this.notificationId = notificationId;
    }

    public final Notification createNotification(Context context) {
        Notification result = buildNotification(context);
        if (result != null) {
            // deleteIntent may be null; whatever it holds is copied onto every built notification.
            result.deleteIntent = deleteIntent;
        }
        return result;
    }

    public void show(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = createNotification(context);
        // When the subclass returns null, nothing is posted.
        if (n != null) {
            nm.notify(notificationId, n);
        }
    }

    public static void cancel2(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    protected abstract Notification buildNotification(Context context);

    protected static Bitmap loadScaledBitmap(FLNotification$NotificationThumb thumb, float maxW, float maxH) {
        if (thumb != null && thumb.waitForDownload(30000L)) {
            BitmapManager$Handle thumbHandle = thumb.getBitmapHandle();
            // Scales down when either side reaches its limit, and copies images under the box at
            // native size. Dividing both sides by the larger ratio keeps the aspect ratio and fits
            // the box; for example, 1536 by 380 against 768 by 380 gives ratio 2.0 and a 768 by
            // 190 bitmap.
            if (thumbHandle.getHeight() >= maxH || thumbHandle.getWidth() >= maxW) {
                float ratio = Math.max(
                    (float) thumbHandle.getWidth() / maxW,
                    (float) thumbHandle.getHeight() / maxH);
                return thumbHandle.createScaledCopy((int) ((float) thumbHandle.getWidth() / ratio),
                    (int) ((float) thumbHandle.getHeight() / ratio), false);
            } else {
                return thumbHandle.copyBitmap();
            }
        }
        return null;
    }
}
