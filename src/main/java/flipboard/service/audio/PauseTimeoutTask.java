/*
 * Timer task scheduled by pause that releases playback and stops the service once the delay
 * expires.
 */
package flipboard.service.audio;

import java.util.TimerTask;

class PauseTimeoutTask extends TimerTask {
    final MediaPlayerService service;

    PauseTimeoutTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.releaseAndStop();
    }
};
