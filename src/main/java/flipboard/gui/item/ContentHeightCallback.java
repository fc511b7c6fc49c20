/*
 * Takes the page's content height from the flipmag bridge and stores it on the view in device
 * pixels.
 */
package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class ContentHeightCallback implements Callback<Integer> {
    final FlipmagDetailViewTablet tablet;

    ContentHeightCallback(FlipmagDetailViewTablet tablet)
    {
        this.tablet = tablet;
    }

    /** The page's content height in CSS pixels. */
    public void onResult(Integer result) {
        if (result != null) {
            // The value is scaled by density and rounded up, so 101 at density 1.5 becomes 152; a
            // null result leaves contentHeight unchanged.
            tablet.setContentHeight((int) Math.ceil(result * tablet.density));
        }
    }
}
