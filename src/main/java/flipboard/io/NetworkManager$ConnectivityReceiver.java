/*
 * Broadcast receiver for connectivity changes that works out whether any connection remains and
 * whether the relevant network is Wi-Fi. It passes both to NetworkManager.updateNetworkStatus
 * along with the manager's paused flag. Any action is logged when the log is enabled.
 */
package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import flipboard.service.FlipboardManager;

class NetworkManager$ConnectivityReceiver extends BroadcastReceiver {
    final NetworkManager networkManager;

    NetworkManager$ConnectivityReceiver(NetworkManager networkManager) {
        super();
        this.networkManager = networkManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FlipboardManager.doNothing();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // EXTRA_NO_CONNECTIVITY is true when no network is left, so isFailover is true
            // whenever some connection remains; a missing extra counts as connected.
            boolean isFailover = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            FlipboardManager.doNothing();

            // The broadcast's other-network info is tried first, and without it the active network
            // decides; if both are null, isWifi is false.
            NetworkInfo otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            if (otherNetworkInfo == null) {
                otherNetworkInfo = networkManager.connectivityManager.getActiveNetworkInfo();
            }
            boolean isWifi = otherNetworkInfo != null && otherNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            networkManager.updateNetworkStatus(isFailover, this.networkManager.paused, isWifi);
        }
        // Runs for every action received, not only connectivity changes.
        if (NetworkManager.log.enabled) {
            networkManager.logNetworkStatus(action);
        }
    }
}
