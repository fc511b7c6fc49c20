/*
 * Result callback typed to the commentary lookup result.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

public interface Flap$CommentaryObserver extends Flap$TypedResultObserver<CommentaryResult> {
}
