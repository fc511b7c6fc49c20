/*
 * Names the three daydream fetch settings; their order fixes the label indexes.
 */
package flipboard.activities;

public enum FlipboardDreamSettings$UpdateType {
    WIFI_ONLY,
    ALWAYS,
    NEVER
}
