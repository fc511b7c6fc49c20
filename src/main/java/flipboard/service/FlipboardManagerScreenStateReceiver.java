package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.io.NetworkManager;

// Follows the screen: isOffline tells whether a user is at the screen (see NetworkManager's "nouser").
class FlipboardManagerScreenStateReceiver extends BroadcastReceiver {
    final FlipboardManager manager;

    FlipboardManagerScreenStateReceiver(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        manager.isOffline = !Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        if (manager.isOffline && !manager.shouldShowDataUseDialog) {
            NetworkManager.sharedInstance.refreshNetworkStatus();
        }
    }
}
