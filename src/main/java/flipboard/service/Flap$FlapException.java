package flipboard.service;

public class Flap$FlapException extends Exception {
    public Flap$FlapException(String message) {
        super(message);
    }
}
