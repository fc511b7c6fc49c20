/*
 * Crash listener that appends the feed item to the base crash description after a blank line. It
 * writes "item is null" instead of calling toString when no item was given.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.FlCrashListener;

class SectionFragmentItemOrNullCrashListener extends FlCrashListener {
    final FeedItem item;
    final SectionFragment fragment;

    SectionFragmentItemOrNullCrashListener(SectionFragment sectionFragment, FeedItem feedItem) {
        this.fragment = sectionFragment;
        this.item = feedItem;
    }

    @Override
    public final String getDescription() {
        StringBuilder stringBuilder = new StringBuilder(super.getDescription()).append("\n\n");
        stringBuilder.append(this.item == null ? "item is null" : this.item.toString()).append("\n");
        return stringBuilder.toString();
    }
}
