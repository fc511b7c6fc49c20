/*
 * Runnable that reloads the tablet's flipmag from its resolved URL and then requests the content
 * size. It does nothing while no URL has been resolved.
 */
package flipboard.gui.item;

class FlipmagDetailViewTablet$ReloadResolvedFlipmag implements Runnable {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$ReloadResolvedFlipmag(FlipmagDetailViewTablet tablet) {
        this.tablet = tablet;
    }

    public final void run() {
        if (this.tablet.resolvedUrl != null) {
            this.tablet.loadFlipmag(this.tablet.resolvedUrl);
            this.tablet.requestContentSize();
        }
    }
}
