package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The config files are kept per language: on a locale change each one is read again.
class FlipboardManagerLocaleChangeReceiver extends BroadcastReceiver {
    final FlipboardManager manager;

    FlipboardManagerLocaleChangeReceiver(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (manager.remoteWatchedFiles) {
            for (RemoteWatchedFile file : manager.remoteWatchedFiles.values()) {
                file.reload();
            }
        }
    }
}
