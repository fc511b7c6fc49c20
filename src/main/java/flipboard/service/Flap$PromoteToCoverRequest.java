/*
 * Sets a feed item as a magazine's cover. promoteToCover stores the magazine id, the item and the
 * observer, then enqueues. perform builds an editMagazine URL from them and hands it to
 * Flap.requestAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

public class Flap$PromoteToCoverRequest extends Flap$FlapRequest {
    private FeedItem item;
    private String target;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    public Flap$PromoteToCoverRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        // Read at perform time, so the item's image URL at send time is what counts.
        String imageURL = this.item.getImageUrl();
        // Key/value pairs name coverItemId with the item id, and imageURL with the image URL. Each
        // Boolean argument is true only when getImageUrl returned non-null.
        String url = this.flap.buildUrl("/v1/curator/editMagazine", this.user, "target", this.target, "key", "coverItemId", Boolean.valueOf(imageURL != null), "key", "imageURL", "value", this.item.id, Boolean.valueOf(imageURL != null), "value", imageURL);
        Flap.requestAndNotify(this.observer, url);
    }

    public final Flap$PromoteToCoverRequest promoteToCover(String magazineId, FeedItem item, Flap$TypedResultObserver<FLObject> observer) {
        this.target = magazineId;
        this.item = item;
        this.observer = observer;
        super.enqueue();
        return this;
    }
}
