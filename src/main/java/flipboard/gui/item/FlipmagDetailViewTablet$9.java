package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class FlipmagDetailViewTablet$9 implements Callback<Integer> {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$9(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    public void onResult(Integer result) {
        this.tablet.requestContentSize();
    }
}
