/*
 * Accepts a contributor invite. execute stores the target, the invite token and the observer, then
 * enqueues the request. perform later builds the acceptContributorInvite URL from those values,
 * and Flap.fetchAndNotify reports success or failure.
 */
package flipboard.service;

import flipboard.model.FLObject;

public class Flap$AcceptContributorInviteRequest extends Flap$FlapRequest {
    Flap$TypedResultObserver<FLObject> observer;
    private String target;
    private String inviteToken;
    final Flap owner;

    public Flap$AcceptContributorInviteRequest(Flap flap, User user) {
        super(flap, user);
        owner = flap;
    }

    public final Flap$AcceptContributorInviteRequest execute(String target, String inviteToken, Flap$TypedResultObserver<FLObject> observer) {
        this.target = target;
        this.observer = observer;
        this.inviteToken = inviteToken;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // Both values pass through appendParams, so a null target or token is left out of the
        // query instead of being sent empty.
        String uri = this.owner.buildUrl("/v1/curator/acceptContributorInvite", this.user, "target", this.target, "inviteToken", this.inviteToken);
        Flap.fetchAndNotify(this.observer, uri);
    }
}
