/*
 * Outcomes reported to the observers of an account update.
 */
package flipboard.service;

public enum FlipboardManager$UpdateAccountMessage {
    SUCCEEDED, FAILED, FAILED_WITH_MESSAGE
}
