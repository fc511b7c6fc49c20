package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.util.Observer;

// When requests can be sent again, the watched config files are checked.
class FlipboardManagerClosure3 implements Observer<NetworkManager, Boolean, Boolean> {
    final FlipboardManager manager;

    FlipboardManagerClosure3(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void notify(NetworkManager networkManager, Boolean canSendRequests, Boolean wifi) {
        if (Boolean.TRUE.equals(canSendRequests)) {
            FlipboardManager.access$3900(manager);
        }
    }
}
