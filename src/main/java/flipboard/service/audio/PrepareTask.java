/*
 * Prepares the current song on the service's handler thread. It resets the player, selects the
 * music stream and starts an asynchronous prepare, whose result arrives in onPrepared or onError.
 */
package flipboard.service.audio;

import android.media.AudioManager;

import flipboard.util.Log;

class PrepareTask implements Runnable {
    final MediaPlayerService service;

    PrepareTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.mediaPlayer.resetToEmpty(false);
        service.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        String dataSource = service.currentSong.url;
        synchronized (service) {
            // A pause requested in the meantime cancels the prepare and clears both flags.
            if (service.stopPending) {
                service.stopPending = false;
                service.preparing = false;
                return;
            }
        }
        try {
            service.mediaPlayer.setDataSource(dataSource);
            service.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.mainLog.error(e);
            // onError answers this code by resetting the player.
            service.onError(service.mediaPlayer, 8800001, 0);
        }
    }
};
