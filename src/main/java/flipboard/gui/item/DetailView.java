package flipboard.gui.item;

import flipboard.model.FeedItem;

/**
 * A view that shows one item full-screen in the detail activity.
 */
public interface DetailView {
    FeedItem getItem();
}
