/*
 * Result callback typed to the also-flipped lookup result.
 */
package flipboard.service;

import flipboard.model.AlsoFlippedResult;

public interface Flap$AlsoFlippedObserver extends Flap$TypedResultObserver<AlsoFlippedResult> {
}
