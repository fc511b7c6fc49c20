/*
 * Asks the server to destroy one magazine, identified by target, on behalf of the given user.
 * delete stores the target and observer and enqueues the request. perform builds the curator URL
 * and lets Flap.requestAndNotify run the call and notify the observer.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.util.Log;

public class Flap$DeleteMagazineRequest extends Flap$FlapRequest {
    final Flap outerFlap;
    private String target;
    Flap$TypedResultObserver<FLObject> observer;

    public Flap$DeleteMagazineRequest(Flap flap, User user) {
        super(flap, user);
        this.outerFlap = flap;
    }

    public final Flap$DeleteMagazineRequest delete(String target, Flap$TypedResultObserver<FLObject> observer) {
        Log log = Flap.log;
        Object[] args = new Object[1];
        args[0] = target;
        this.target = target;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // target is the only named parameter this request adds; everything else in the URL comes
        // from buildUrl and the user.
        String url = this.outerFlap.buildUrl("/v1/curator/destroyMagazine", this.user, "target", this.target);
        Log log = Flap.log;
        Object[] args = new Object[1];
        args[0] = url;
        Flap.requestAndNotify(this.observer, url);
    }
}
