/*
 * Fetches an arbitrary prebuilt URL through Flap$RetryRequest by supplying the three hooks it
 * declares. buildUrl returns the stored URL unchanged, and onObject and onFailure forward the
 * outcome to the observer.
 */
package flipboard.service;

import flipboard.model.FlintObject;

public class Flap$HttpRetryRequest extends Flap$RetryRequest {
    String url;
    Flap$TypedResultObserver<FlintObject> observer;
    final Flap outerFlap;

    Flap$HttpRetryRequest(Flap flap, User user) {
        super(flap, user);
        this.outerFlap = flap;
    }

    /**
     * url and observer must be set before enqueue because the hooks read them on the executor
     * thread.
     */
    public final Flap$HttpRetryRequest load(String url, Flap$TypedResultObserver<FlintObject> observer) {
        this.url = url;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void onObject(FlintObject object) {
        this.observer.notifySuccess(object);
    }

    @Override
    protected final void onFailure(String message) {
        this.observer.notifyFailure(message);
    }

    @Override
    protected final String buildUrl() {
        return this.url;
    }
}
