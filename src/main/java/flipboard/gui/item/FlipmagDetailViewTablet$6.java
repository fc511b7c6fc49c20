package flipboard.gui.item;

class FlipmagDetailViewTablet$6 implements Runnable {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$6(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    public final void run() {
        if (this.tablet.pendingFlipmag != null) {
            this.tablet.loadFlipmag(this.tablet.pendingFlipmag);
            FlipmagDetailViewTablet.updateFlipmagState(this.tablet);
        }
    }
}
