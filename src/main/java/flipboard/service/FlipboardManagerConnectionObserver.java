package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.util.Observer;

// When requests can be sent again, the watched config files are checked.
class FlipboardManagerConnectionObserver implements Observer<NetworkManager, Boolean, Boolean> {
    final FlipboardManager manager;

    FlipboardManagerConnectionObserver(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void notify(NetworkManager networkManager, Boolean canSendRequests, Boolean wifi) {
        if (Boolean.TRUE.equals(canSendRequests)) {
            FlipboardManager.updateWatchedFiles(manager);
        }
    }
}
