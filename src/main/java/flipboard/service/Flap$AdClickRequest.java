/*
 * Reports an ad click through the retrying base request. execute stores the click value, timestamp
 * and observer, then enqueues the request. buildUrl forms the ad server /click URL, and the
 * onObject and onFailure overrides forward results to the observer.
 */
package flipboard.service;

import flipboard.model.FlintObject;

class Flap$AdClickRequest extends Flap$RetryRequest {
    Flap$TypedResultObserver<FlintObject> observer;
    private long clickTimestamp;
    private String clickValue;
    final Flap owner;

    Flap$AdClickRequest(Flap flap, User user) {
        super(flap, user);
        owner = flap;
    }

    public final Flap$AdClickRequest execute(String clickValue, long clickTimestamp, Flap$TypedResultObserver<FlintObject> observer) {
        this.clickValue = clickValue;
        this.clickTimestamp = clickTimestamp;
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
        // appendParams writes the long timestamp with toString, so it appears as a plain decimal
        // number.
        return this.owner.buildAdUrl("/click", this.user, "click_value", this.clickValue, "click_timestamp", this.clickTimestamp);
    }
}
