package flipboard.service;

import flipboard.model.FeedItem;

// Told of what a feed update brings for one section.
public interface Flap$UpdateObserver {
    // the section's end-of-stream item
    void onItemLoaded(FeedItem item);

    // a metadata item; more is true while loading more
    void onItemChanged(FeedItem item, boolean more);

    // a content item; cached is true when it is an already known item that the server only mentioned
    void onItemUpdated(FeedItem item, boolean cached);

    void onError(Exception e);
}
