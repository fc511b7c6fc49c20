/*
 * Timer task scheduled by pauseOrStop that releases the player and stops the service after ten
 * minutes without a resume.
 */
package flipboard.service.audio;

import java.util.TimerTask;

class PauseOrStopTimeoutTask extends TimerTask {
    final MediaPlayerService service;

    PauseOrStopTimeoutTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.releaseAndStop();
    }
};
