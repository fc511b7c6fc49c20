/*
 * Fetches a magazine's contributors. requestContributors stores the section id and observer and
 * enqueues. perform later builds the URL from them and hands it to Flap.requestAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;

class Flap$MagazineContributorsRequest extends Flap$FlapRequest {
    private String sectionId;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    Flap$MagazineContributorsRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        String url = this.flap.buildUrl("/v1/curator/magazineContributors", this.user, "sectionid", this.sectionId);
        Flap.requestAndNotify(this.observer, url);
    }

    /**
     * Both fields are set before enqueue because perform reads them; returns this for chaining.
     */
    public final Flap$MagazineContributorsRequest requestContributors(String sectionId, Flap$TypedResultObserver<FLObject> observer) {
        this.sectionId = sectionId;
        this.observer = observer;
        super.enqueue();
        return this;
    }
}
