/*
 * Single observer message, sent when an ad query reply is accepted.
 */
package flipboard.service;

public enum FLAdManager$Message {
    AD_RECEIVED
}
