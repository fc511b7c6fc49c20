/*
 * Sends a token to "/v1/users/convertToken" and passes the fetch result to the observer. submit
 * stores the token and queues the request; perform builds the URL and delegates the fetch and the
 * notification to Flap.fetchAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.util.Log;

public class Flap$ConvertTokenRequest extends Flap$FlapRequest {
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;
    private String token;

    public Flap$ConvertTokenRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$ConvertTokenRequest submit(String token, Flap$TypedResultObserver<FLObject> observer) {
        Log log = Flap.log;
        Object[] logArgs = new Object[]{token};
        this.token = token;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = flap.buildUrl("/v1/users/convertToken", this.user, "token", this.token);
        Log log = Flap.log;
        Object[] logArgs = new Object[]{url};
        // Unlike the requests that call performRequest directly, this one does no status check or
        // observer clearing itself; it hands both the observer and the URL on.
        Flap.fetchAndNotify(observer, url);
    }
}
