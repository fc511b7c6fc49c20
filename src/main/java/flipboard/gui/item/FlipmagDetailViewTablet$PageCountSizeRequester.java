/*
 * Callback for an integer result from the flipmag page. Whatever the value, its arrival makes the
 * tablet request the content size again.
 */
package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class FlipmagDetailViewTablet$PageCountSizeRequester implements Callback<Integer> {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$PageCountSizeRequester(FlipmagDetailViewTablet tablet) {
        this.tablet = tablet;
    }

    public void onResult(Integer result) {
        this.tablet.requestContentSize();
    }
}
