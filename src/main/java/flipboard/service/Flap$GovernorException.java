/*
 * An IOException that carries the feed item it concerns and uses the item's string form as its
 * message.
 */
package flipboard.service;

import flipboard.model.FeedItem;

import java.io.IOException;

public class Flap$GovernorException extends IOException {
    public final FeedItem item;

    public Flap$GovernorException(FeedItem item) {
        super(item.toString());
        assert item != null;
        this.item = item;
    }
}
