/*
 * Pairs portrait and landscape page dimensions in one JSON-serializable value, which the page
 * receives through Flipmag.setPageSizes.
 */
package flipboard.gui.item;

import flipboard.json.JsonSerializable;

public class FlipmagDetailViewTablet$PageSizes extends JsonSerializable {
    final /* synthetic */ FlipmagDetailViewTablet tablet;
    public final FlipmagDetailViewTablet$Size landscape;
    public final FlipmagDetailViewTablet$Size portrait;

    FlipmagDetailViewTablet$PageSizes(FlipmagDetailViewTablet flipmagDetailViewTablet, FlipmagDetailViewTablet$Size portrait, FlipmagDetailViewTablet$Size landscape) {
        this.tablet = flipmagDetailViewTablet;
        this.portrait = portrait;
        this.landscape = landscape;
    }
}
