package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class FlipmagDetailViewTablet$NoOpPageReadyCallback implements Callback<String> {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$NoOpPageReadyCallback(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    public void onResult(String result) {
    }
}
