/*
 * Relays network connectivity notifications to a TOC page, posting to the main thread so the page
 * can switch between its connected and no-internet views there.
 */
package flipboard.gui.toc;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

class ConnectionObserver implements Observer<NetworkManager, Boolean, Boolean> {
    final TOCPage page;

    ConnectionObserver(TOCPage page) {
        this.page = page;
    }

    @Override
    public void notify(NetworkManager object, Boolean value, Boolean value2) {
        final Boolean connected = value;
        new StringBuilder("Notify connection on TOC page, connected: ").append(connected);
        FlipboardManager.doNothing();
        // Only the first Boolean, the connected flag, is forwarded; the second notification value
        // is ignored.
        FlipboardManager.instance.runOnMainThread(new ConnectionRunnable(this, connected));
    }
}
