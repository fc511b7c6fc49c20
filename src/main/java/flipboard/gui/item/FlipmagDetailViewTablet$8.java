package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class FlipmagDetailViewTablet$8 implements Callback<String> {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$8(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    public void onResult(String result) {
    }
}
