package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class FlipmagDetailViewTablet$PageCountSizeRequester implements Callback<Integer> {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$PageCountSizeRequester(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    public void onResult(Integer result) {
        this.tablet.requestContentSize();
    }
}
