/*
 * Builds an expandable inbox-style Android notification that lists every entry of rows, shows the
 * last row as the collapsed sub text, and opens FlipboardUrlHandler with url as its data when
 * tapped. The large icon is a thumbnail fetched from imageUrl, scaled within 300 by 300 and
 * clipped to a circle above API level 19, or a bundled default bitmap when there is no imageUrl.
 * The six-argument constructor rejects an empty rows array, but the five-argument one stores it
 * unchecked, so buildNotification repeats the test and, on failure, records the exception through
 * ExceptionHandler and returns null.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.app.R;
import flipboard.service.FlCrashListener;
import flipboard.service.FlipboardUrlHandler;

import net.hockeyapp.android.ExceptionHandler;

public class InboxStyleNotification extends FLNotification {
    private final String url;
    private final String imageUrl;
    private final String title;
    /**
     * The array reference is stored as given; buildNotification reads its length and last element,
     * so it must hold at least one row when the notification is built.
     */
    private final String[] rows;
    private final Bundle extras;

    /**
     * A null rows array fails here with NullPointerException, an empty one with
     * IllegalArgumentException.
     */
    public InboxStyleNotification(int usage, String url, String imageUrl, String title, String[] rows, Bundle extras) {
        super(usage);
        if (rows.length <= 0) {
            throw new IllegalArgumentException("rows must contain at least one row");
        }
        this.url = url;
        this.imageUrl = imageUrl;
        this.title = title;
        this.rows = rows;
        this.extras = extras;
    }

    /**
     * imageUrl is fixed to null, so notifications made this way always use the default thumbnail.
     */
    public InboxStyleNotification(int usage, String url, String title, String[] rows, Bundle extras) {
        super(usage);
        this.url = url;
        this.imageUrl = null;
        this.title = title;
        this.rows = rows;
        this.extras = extras;
    }

    @Override
    protected final Notification buildNotification(Context context) {
        // Without this guard, rows[rows.length - 1] below would throw
        // ArrayIndexOutOfBoundsException for an empty array.
        if (rows.length <= 0) {
            IllegalArgumentException e = new IllegalArgumentException("rows must contain at least one row");
            e.fillInStackTrace();
            ExceptionHandler.saveException(e, new FlCrashListener());
            return null;
        }
        Intent notificationIntent = new Intent(context, FlipboardUrlHandler.class);
        notificationIntent.putExtra("extra_notification_usage", extras);
        notificationIntent.putExtra("extra_notification_id", notificationId);
        if (url != null) {
            notificationIntent.setData(Uri.parse(url));
        }
        // Using notificationId as the request code gives each notification its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same code so the new extras and
        // data take effect.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Bitmap thumbBitmap = null;
        if (imageUrl != null) {
            thumbBitmap = loadScaledBitmap(new FLNotification$NotificationThumb(imageUrl), 300.0F, 300.0F);
            // A null result skips the clipping and is passed to setLargeIcon unchanged.
            if (thumbBitmap != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // draw the thumbnail clipped to a circle
                Bitmap roundBitmap = Bitmap.createBitmap(thumbBitmap.getWidth(), thumbBitmap.getHeight(), thumbBitmap.getConfig());
                Canvas canvas = new Canvas(roundBitmap);
                Paint shaderPaint = new Paint();
                Shader shader = new BitmapShader(thumbBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shaderPaint.setAntiAlias(true);
                shaderPaint.setShader(shader);
                RectF rect = new RectF(canvas.getClipBounds());
                // Radii of half the width and height make a circle from a square bitmap, e.g. 300
                // by 300 gives radii 150 and 150; a non-square bitmap becomes an ellipse.
                canvas.drawRoundRect(rect, roundBitmap.getWidth() / 2, roundBitmap.getHeight() / 2, shaderPaint);
                thumbBitmap = roundBitmap;
            }
        } else {
            // The drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException.
            thumbBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.notification_thumbnail_default)).getBitmap();
        }

        // NotificationCompat.Builder setters return the same builder, so titledBuilder,
        // textBuilder and builder are one object.
        NotificationCompat.Builder titledBuilder = builder.setContentTitle(title);
        titledBuilder.setContentIntent(contentIntent);
        // With rows {"a", "b", "c"} the collapsed view shows "c" as sub text, while the expanded
        // style lists all three lines.
        NotificationCompat.Builder textBuilder = titledBuilder
                .setContentText(context.getString(R.string.app_display_name))
                .setSubText(rows[rows.length - 1])
                .setSmallIcon(flipboard.app.R.drawable.ic_notification_default);
        textBuilder.setColor(context.getResources().getColor(R.color.brand_accent));
        textBuilder.setLargeIcon(thumbBitmap);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (String row : rows) {
            inboxStyle.addLine(row);
        }
        builder.setStyle(inboxStyle);
        Notification notification = builder.build();

        // FLAG_AUTO_CANCEL makes the system dismiss the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }
}
