/*
 * Moves one magazine to follow another. moveMagazine stores the moved id, the anchor id and the
 * observer, then enqueues. perform sends both ids as query parameters through
 * Flap.requestAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;

public class Flap$MoveMagazineRequest extends Flap$FlapRequest {
    private String moveId;
    private String anchorId;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    Flap$MoveMagazineRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        String url = this.flap.buildUrl("/v1/curator/moveMagazineAfterMagazine", this.user, "anchorId", this.anchorId, "moveId", this.moveId);
        Flap.requestAndNotify(this.observer, url);
    }

    /**
     * All three fields are assigned before enqueue since perform reads them; the request is
     * returned for chaining.
     */
    public final Flap$MoveMagazineRequest moveMagazine(String moveId, String anchorId, Flap$TypedResultObserver<FLObject> observer) {
        this.moveId = moveId;
        this.anchorId = anchorId;
        this.observer = observer;
        super.enqueue();
        return this;
    }
}
