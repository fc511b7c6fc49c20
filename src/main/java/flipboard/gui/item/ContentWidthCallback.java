/*
 * Scales a content width reported in CSS pixels by the tablet's density, rounding up, and stores
 * it; a null result changes nothing.
 */
package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class ContentWidthCallback implements Callback<Integer> {
    final FlipmagDetailViewTablet tablet;

    ContentWidthCallback(FlipmagDetailViewTablet tablet)
    {
        this.tablet = tablet;
    }

    /** The page's content width in CSS pixels. */
    public void onResult(Integer result) {
        if (result != null) {
            // For example, 101 at density 1.5 gives 151.5, which rounds up to 152.
            tablet.setContentWidth((int) Math.ceil(result * tablet.density));
        }
    }
}
