package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class ContentHeightCallback implements Callback<Integer> {
    final FlipmagDetailViewTablet tablet;

    ContentHeightCallback(FlipmagDetailViewTablet tablet)
    {
        this.tablet = tablet;
    }
}
