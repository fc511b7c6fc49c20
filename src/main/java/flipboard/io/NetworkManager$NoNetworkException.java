package flipboard.io;

import flipboard.app.FlipboardApplication;

public class NetworkManager$NoNetworkException extends NetworkManager$BaseException {

    public NetworkManager$NoNetworkException() {
        super(FlipboardApplication.instance.getResources().getString(2131690004));
    }
}
