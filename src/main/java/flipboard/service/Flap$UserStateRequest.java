/*
 * Specializes the generic state request for the "user" state kind: replies are parsed as
 * UserState, and fetchState and pushState pass that kind to the base get and put.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FlapObjectResult;
import flipboard.model.UserState;

import java.io.InputStream;

class Flap$UserStateRequest extends Flap$StateRequest {
    final Flap flap;

    @Override
    protected final FlapObjectResult parseResult(InputStream inputStream) {
        return JsonSerializationWrapper.readValueFromStream(inputStream, UserState.class);
    }

    public final Flap$StateRequest<UserState> fetchState(int revisionToFetch, Flap$TypedResultObserver<UserState> typedResultObserver) {
       return super.get("user", revisionToFetch, typedResultObserver);
    }

    public final Flap$StateRequest<UserState> pushState(UserState variant, Flap$TypedResultObserver<UserState> typedResultObserver) {
        // Sends the state's data as a string together with the revision the local copy holds.
        return super.put("user", variant.state.data.toString(), variant.getRevision(), typedResultObserver);
    }

    Flap$UserStateRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }
}
