/*
 * Signals that no usable network is available, with the app's localized no-network string as
 * message.
 */
package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;

public class NetworkManager$NoNetworkException extends NetworkManager$BaseException {

    public NetworkManager$NoNetworkException() {
        super(FlipboardApplication.instance.getResources().getString(R.string.no_network));
    }
}
