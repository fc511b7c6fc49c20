package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * Immutable value pairing a feed item with a group index; both fields are final.
 */
public class SectionFragment$ItemHidden {
    public final FeedItem item;
    public final int groupIndex;

    public SectionFragment$ItemHidden(FeedItem item, int groupIndex) {
        this.item = item;
        this.groupIndex = groupIndex;
    }
}
