/*
 * Callback for a string result from the flipmag page. onResult ignores the value, so the reply has
 * no effect.
 */
package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class FlipmagDetailViewTablet$NoOpPageReadyCallback implements Callback<String> {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$NoOpPageReadyCallback(FlipmagDetailViewTablet tablet) {
        this.tablet = tablet;
    }

    public void onResult(String result) {
    }
}
