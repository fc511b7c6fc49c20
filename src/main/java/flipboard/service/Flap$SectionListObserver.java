/*
 * Typed observer for a SectionListResult, used by the section-list and share-list requests.
 */
package flipboard.service;

import flipboard.model.SectionListResult;

public interface Flap$SectionListObserver extends Flap$TypedResultObserver<SectionListResult> {
}
