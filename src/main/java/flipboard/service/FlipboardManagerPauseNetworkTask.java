package flipboard.service;

import java.util.TimerTask;

// A while after the app went to the background, the network is paused if no activity came back.
class FlipboardManagerPauseNetworkTask extends TimerTask {
    final FlipboardManager manager;

    FlipboardManagerPauseNetworkTask(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.pauseNetworkIfIdle();
    }
}
