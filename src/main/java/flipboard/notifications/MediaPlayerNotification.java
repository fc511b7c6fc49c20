/*
 * Builds the media-playback notification for one Song, with title, artist, an expanded big-text
 * body and three icon-only action buttons. Artwork comes from the song's imageUrl when the
 * thumbnail arrives within the wait and a bitmap handle exists, otherwise from a bundled drawable,
 * and is kept in the public artwork field. Tapping the body opens AudioPlayerActivity; each button
 * sends MediaPlayerService an "audio_action" code through its own PendingIntent, and which buttons
 * appear depends on the playing flag given to the constructor.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import flipboard.activities.AudioPlayerActivity;
import flipboard.io.BitmapManager$Handle;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.service.audio.Song;
import flipboard.util.Format;

public class MediaPlayerNotification extends FLNotification {
    /**
     * Reassigned on every buildNotification call, so it holds the large icon of the latest build.
     */
    public Bitmap artwork;

    private boolean showSubText;
    private Song song;
    private boolean playing;

    public MediaPlayerNotification(boolean showSubText, Song song, boolean playing) {
        // The usage value is always 3 for this notification type.
        super(3);
        this.showSubText = showSubText;
        this.song = song;
        this.playing = playing;
    }

    @Override
    protected final Notification buildNotification(Context context) {
        // the main-thread check is evaluated but its result is not used
        (new Object[1])[0] = FlipboardManager.instance != null ? Boolean.valueOf(FlipboardManager.instance.isOnMainThread()) : null;
        Intent notificationIntent = new Intent(context, AudioPlayerActivity.class);
        notificationIntent.putExtra("extra_notification_id", notificationId);
        // Request code 0 is shared by every notification built here, so FLAG_CANCEL_CURRENT
        // replaces the previous content intent each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // For artist "A" and title "T" this gives "A - T"; with no artist it is just the title.
        String subText = song.artist != null ? (song.artist + " - " + song.title) : song.title;
        FLNotification$NotificationThumb thumb = new FLNotification$NotificationThumb(song.imageUrl);
        // waitForDownload(3000L) bounds how long the build waits for the thumbnail; when it
        // returns false, or no handle is available, the bundled artwork resource is used instead.
        if (thumb.waitForDownload(3000L)) {
            BitmapManager$Handle h = thumb.getBitmapHandle();
            if (h != null) {
                artwork = h.createScaledCopy(200, 200, false);
            } else {
                artwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_notification_artwork);
            }
        } else {
            artwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_notification_artwork);
        }

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(flipboard.app.R.drawable.ic_notification_default);
        builder.setColor(context.getResources().getColor(R.color.brand_accent));
        builder.setLargeIcon(artwork);
        builder.setWhen(System.currentTimeMillis());
        // A null title or artist is replaced by an empty string.
        builder.setContentTitle(song.title != null ? song.title : "");
        builder.setContentText(song.artist != null ? song.artist : "");
        if (showSubText) {
            builder.setSubText(subText);
        }
        // Constructing BigTextStyle with the builder attaches the style to it; the expanded text
        // is the sub text, a blank line and the description when the description is non-empty,
        // otherwise only the sub text.
        new NotificationCompat.BigTextStyle(builder).bigText((song.description != null && song.description.length() > 0) ? Format.format("%s\n\n%s", subText, song.description) : subText);

        Intent nextTrackIntent = new Intent(context, MediaPlayerService.class).putExtra("audio_action", 1001);
        // Each button uses its own request code, 62234 to 62238, because the five intents differ
        // only in extras, which PendingIntent matching ignores; with one shared code they would
        // collapse into a single PendingIntent whose extras FLAG_UPDATE_CURRENT overwrites.
        PendingIntent nextTrackPendingIntent = PendingIntent.getService(context, 62234, nextTrackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent previousTrackIntent = new Intent(context, MediaPlayerService.class).putExtra("audio_action", 1004);
        PendingIntent previousTrackPendingIntent = PendingIntent.getService(context, 62237, previousTrackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent playTrackIntent = new Intent(context, MediaPlayerService.class).putExtra("audio_action", 1002);
        PendingIntent playTrackPendingIntent = PendingIntent.getService(context, 62235, playTrackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseTrackIntent = new Intent(context, MediaPlayerService.class).putExtra("audio_action", 1003);
        PendingIntent pauseTrackPendingIntent = PendingIntent.getService(context, 62236, pauseTrackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent playButtonIntent = new Intent(context, MediaPlayerService.class).putExtra("audio_action", 1005);
        PendingIntent playButtonPendingIntent = PendingIntent.getService(context, 62238, playButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // While playing, the buttons send codes 1003, 1001 and 1002 with the pause, next and play
        // icons; otherwise 1005, 1004 and 1002 with the play-button, previous and play icons.
        if (playing) {
            builder.addAction(R.drawable.notification_pause, "", pauseTrackPendingIntent);
            builder.addAction(R.drawable.notification_next, "", nextTrackPendingIntent);
            builder.addAction(R.drawable.notification_play, "", playTrackPendingIntent);
        } else {
            builder.addAction(R.drawable.notification_play_button, "", playButtonPendingIntent);
            builder.addAction(R.drawable.notification_previous, "", previousTrackPendingIntent);
            builder.addAction(R.drawable.notification_play, "", playTrackPendingIntent);
        }

        // FLAG_AUTO_CANCEL is not set here, so tapping does not dismiss this notification.
        return builder.build();
    }
}
