/*
 * Rebuilds the fragment's pages from a new list made of any debug items followed by the section's
 * items, which it passes to processNewItems with true.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

class SectionFragmentCoverChangeRebuilder implements Runnable {
    final SectionFragment fragment;

    SectionFragmentCoverChangeRebuilder(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Debug items are added first, so they come before the section's own items.
        List<FeedItem> allItems = new ArrayList();
        if (this.fragment.debugItems != null) {
            allItems.addAll(this.fragment.debugItems);
        }
        allItems.addAll(this.fragment.section.getItems());
        this.fragment.processNewItems(allItems, true);
    }
}
