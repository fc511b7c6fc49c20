/*
 * Removes an item from a magazine. removeFromMagazine copies the item's id and source URL plus the
 * magazine id, then enqueues. perform sends them as the url, oid and target parameters of the
 * destroy endpoint via Flap.requestAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

public class Flap$RemoveFromMagazineRequest extends Flap$FlapRequest {
    private String itemId;
    private String sourceUrl;
    private String target;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    public Flap$RemoveFromMagazineRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        String url = this.flap.buildUrl("/v1/social/destroy", this.user, "url", this.sourceUrl, "oid", this.itemId, "target", this.target);
        Flap.requestAndNotify(this.observer, url);
    }

    public final Flap$RemoveFromMagazineRequest removeFromMagazine(String magazineId, FeedItem item, Flap$TypedResultObserver<FLObject> observer) {
        this.target = magazineId;
        // Only the id and source URL are kept, read from the item when the call is made rather
        // than at perform.
        this.itemId = item.id;
        this.sourceUrl = item.sourceURL;
        this.observer = observer;
        super.enqueue();
        return this;
    }
}
