/*
 * Main-thread task that applies a connectivity flag, captured when the notification arrived, to
 * the page that owns the observer.
 */
package flipboard.gui.toc;

import flipboard.service.FlipboardManager;

class ConnectionRunnable implements Runnable {
    final ConnectionObserver observer;
    final Boolean connected;

    ConnectionRunnable(ConnectionObserver connectionObserver, Boolean connected) {
        this.observer = connectionObserver;
        this.connected = connected;
    }

    @Override
    public void run() {
        FlipboardManager.doNothing();
        // The Boolean is unboxed for updateNoInternetView, so a null flag would throw here.
        observer.page.updateNoInternetView(connected);
    }
}
