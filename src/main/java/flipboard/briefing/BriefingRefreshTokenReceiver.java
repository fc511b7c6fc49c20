/*
 * Broadcast receiver that, for any broadcast it gets, asks the shared FlipboardManager to request
 * a fresh API token and passes no result observer.
 */
package flipboard.briefing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

public class BriefingRefreshTokenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FlipboardManager.instance.requestApiToken((Flap$TypedResultObserver) null);
    }
}
