/*
 * Removes a contributor from a magazine. removeContributor stores the magazine id as target, the
 * contributor id and the observer, then enqueues. perform sends both ids through
 * Flap.requestAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;

public class Flap$RemoveContributorRequest extends Flap$FlapRequest {
    private String target;
    private String contributorId;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    public Flap$RemoveContributorRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        String url = this.flap.buildUrl("/v1/curator/removeContributor", this.user, "target", this.target, "contributorid", this.contributorId);
        Flap.requestAndNotify(this.observer, url);
    }

    /**
     * The magazine id becomes the target parameter; every field is set before enqueue, and the
     * request is returned for chaining.
     */
    public final Flap$RemoveContributorRequest removeContributor(String magazineId, String contributorId, Flap$TypedResultObserver<FLObject> observer) {
        this.target = magazineId;
        this.observer = observer;
        this.contributorId = contributorId;
        super.enqueue();
        return this;
    }
}
