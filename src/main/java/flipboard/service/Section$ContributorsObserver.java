/*
 * Wraps an optional observer of a server request. On success, the result's items field is read as
 * a list of Commentary and stored on the section, and then the result or failure message is passed
 * on unchanged.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;
import flipboard.model.Commentary;
import flipboard.model.FLObject;

import java.util.List;

// Keeps a magazine's contributors, as the server lists them, in the section's commentary.
class Section$ContributorsObserver implements Flap$TypedResultObserver<FLObject> {
    final Section section;
    final Flap$TypedResultObserver<FLObject> observer;

    Section$ContributorsObserver(Section section, Flap$TypedResultObserver<FLObject> observer) {
        this.section = section;
        this.observer = observer;
    }

    @Override
    public final void notifySuccess(FLObject result) {
        // Without an items key, the section's commentary keeps its old value.
        if (result.has("items")) {
            section.commentary = JsonSerializationWrapper.readList(JsonSerializationWrapper.toJson(result.get("items")), new TypeDescriptor<List<Commentary>>() {
            });
        }
        // The wrapped observer may be null, and then the result is only stored.
        if (observer != null) {
            observer.notifySuccess(result);
        }
    }

    @Override
    public final void notifyFailure(String message) {
        if (observer != null) {
            observer.notifyFailure(message);
        }
    }
}
