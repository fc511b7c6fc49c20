package flipboard.service;

import java.util.TimerTask;

// Every five minutes the watched config files are checked for updates.
class FlipboardManagerClosure6 extends TimerTask {
    final FlipboardManager manager;

    FlipboardManagerClosure6(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        FlipboardManager.access$3900(manager);
    }
}
