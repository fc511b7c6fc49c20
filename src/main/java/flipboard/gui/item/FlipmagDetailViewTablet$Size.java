/*
 * Holds a float width and height in a JSON-serializable object; PageSizes carries one of these for
 * each orientation.
 */
package flipboard.gui.item;

import flipboard.json.JsonSerializable;

public class FlipmagDetailViewTablet$Size extends JsonSerializable {
    final /* synthetic */ FlipmagDetailViewTablet tablet;
    public final float height;
    public final float width;

    FlipmagDetailViewTablet$Size(FlipmagDetailViewTablet flipmagDetailViewTablet, float width, float height) {
        this.tablet = flipmagDetailViewTablet;
        this.width = width;
        this.height = height;
    }
}
