package flipboard.service;

import java.util.TimerTask;

// Every five minutes the watched config files are checked for updates.
class FlipboardManagerWatchedFilesUpdateTask extends TimerTask {
    final FlipboardManager manager;

    FlipboardManagerWatchedFilesUpdateTask(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        FlipboardManager.updateWatchedFiles(manager);
    }
}
