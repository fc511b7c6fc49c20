/*
 * Crash listener that extends the base crash description with the feed item in use: the base text,
 * a blank line, the item's toString and a newline. The item must be non-null, because toString is
 * called on it directly.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.FlCrashListener;

class SectionFragmentItemCrashListener extends FlCrashListener {
    final SectionFragment sectionFragment;
    final FeedItem feedItem;

    SectionFragmentItemCrashListener(SectionFragment sectionFragment, FeedItem item) {
        this.sectionFragment = sectionFragment;
        this.feedItem = item;
    }

    @Override
    public final String getDescription() {
        StringBuilder sb = new StringBuilder(super.getDescription());
        sb.append("\n\n");
        sb.append(new StringBuilder().append(this.feedItem.toString()).append("\n").toString());
        return sb.toString();
    }
}
