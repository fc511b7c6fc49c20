/*
 * Timer task scheduled by onError that releases the player and stops the service once the delay
 * expires.
 */
package flipboard.service.audio;

import java.util.TimerTask;

class ErrorTimeoutTask extends TimerTask {
    final MediaPlayerService service;

    ErrorTimeoutTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.releaseAndStop();
    }
};
