/*
 * Requests an API token: execute stores the token and observer and enqueues, and perform later
 * sends the token as client_id to getApiToken and hands the parsed result to the observer through
 * Flap.loadAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;

class Flap$APITokenRequest extends Flap$FlapRequest {
    Flap$TypedResultObserver<FLObject> observer;
    String token;
    final Flap owner;

    Flap$APITokenRequest(Flap flap, User user) {
        super(flap, user);
        owner = flap;
    }

    public final Flap$APITokenRequest execute(String token, Flap$TypedResultObserver<FLObject> observer) {
        this.token = token;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String uri = this.owner.buildUrl("/v1/users/getApiToken", this.user, "client_id", this.token);
        Flap.loadAndNotify(this.observer, uri);
    }
}
