/*
 * Callbacks a magazine grid uses to report taps on magazines, feed items and the create tile.
 */
package flipboard.gui.section.component;

import flipboard.model.FeedItem;
import flipboard.model.Magazine;

public interface OnMagazineSelectedListener {
    void onMagazineSelected(Magazine magazine);

    void onFeedItemSelected(FeedItem feedItem);

    void onCreateNewMagazineSelected();
}
