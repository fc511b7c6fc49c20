/*
 * Timer task scheduled by stopPlayer when it keeps the service; it releases everything once the
 * delay expires.
 */
package flipboard.service.audio;

import java.util.TimerTask;

class StopPlayerTimeoutTask extends TimerTask {
    final MediaPlayerService service;

    StopPlayerTimeoutTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.releaseAndStop();
    }
};
