package flipboard.service;

import flipboard.model.FLObject;

// Asks how many unread items the user's sections of a service have: {unreadcounts: {remoteid: count}}.
class Flap$UnreadCountRequest extends Flap$FlapRequest {
    String service;
    Flap$TypedResultObserver<FLObject> observer;

    Flap$UnreadCountRequest(Flap flap, User user) {
        super(flap, user);
    }

    public final Flap$UnreadCountRequest fetch(String service, Flap$TypedResultObserver<FLObject> observer) {
        this.service = service;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        Flap.requestAndNotify(observer, flap.buildUrl("/v1/social/unreadCounts", user, "service", service));
    }
}
