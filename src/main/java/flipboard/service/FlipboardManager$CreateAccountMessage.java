/*
 * Results passed to account-creation observers; FAILED_WITH_MESSAGE comes with code 0.
 */
package flipboard.service;

public enum FlipboardManager$CreateAccountMessage {
    SUCCEEDED, FAILED, FAILED_WITH_MESSAGE
}
