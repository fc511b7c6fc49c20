/*
 * Timer task that refreshes the media notification and the lock screen controls. It reads the
 * playback flags under the service's monitor. Outside the lock, it then builds the notification,
 * puts the service in the foreground with it and passes the notification's artwork to
 * updateRemoteControl.
 */
package flipboard.service.audio;

import android.app.Notification;

import flipboard.notifications.MediaPlayerNotification;

import java.util.TimerTask;

class NotificationTask extends TimerTask {
    final boolean idle;
    final MediaPlayerService service;

    NotificationTask(MediaPlayerService service) {
        this.service = service;
        this.idle = false;
    }

    @Override
    public void run() {
        boolean isPlaying;
        synchronized (service) {
            if (service.mediaPlayer == null)
                return;

            // A prepare in progress counts as playing unless a pause is pending.
            isPlaying = (service.preparing && !service.stopPending) ||
                    service.mediaPlayer.state == FLMediaPlayer.PlayerState.STARTED ||
                    service.mediaPlayer.state == FLMediaPlayer.PlayerState.PREPARED;
        }

        MediaPlayerNotification notification = new MediaPlayerNotification(idle, service.currentSong, isPlaying);
        Notification nf = notification.createNotification(service.getBaseContext());
        service.startForeground(notification.notificationId, nf);
        service.updateRemoteControl(service.currentSong, notification.artwork);
    }
}
