/*
 * Holds a numeric error code paired with its message text.
 */
package flipboard.service;

public class Flap$ErrorData {
    public int code;
    public String message;

    public Flap$ErrorData(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
