package flipboard.service;

// A request failed because the user must log in to a service again; serviceLogin names that service.
public class FlapNetworkException extends Flap$FlapException {
    public final String serviceLogin;

    public FlapNetworkException(String message, String serviceLogin) {
        super(message);
        this.serviceLogin = serviceLogin;
    }
}
