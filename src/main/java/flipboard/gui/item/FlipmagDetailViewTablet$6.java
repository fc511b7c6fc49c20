package flipboard.gui.item;

class FlipmagDetailViewTablet$6 implements Runnable {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$6(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    public final void run() {
        if (this.tablet.resolvedUrl != null) {
            this.tablet.loadFlipmag(this.tablet.resolvedUrl);
            this.tablet.requestContentSize();
        }
    }
}
