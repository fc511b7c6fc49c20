/*
 * Outcomes of a login attempt, as observers receive them.
 */
package flipboard.service;

public enum FlipboardManager$LoginMessage {
    SUCCEEDED, FAILED, SWITCHAROO, CANCELED
}
