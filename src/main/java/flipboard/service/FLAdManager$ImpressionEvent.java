/*
 * Ad reporting events, each carrying the key string sent to the server.
 */
package flipboard.service;

public enum FLAdManager$ImpressionEvent {
    IMPRESSION("impression"),
    SKIPPED("skipped"),
    UNPLACED("unplaced");

    public final String key;

    private FLAdManager$ImpressionEvent(String key) {
        this.key = key;
    }
}
