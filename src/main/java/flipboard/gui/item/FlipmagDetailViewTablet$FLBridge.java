/*
 * Gives page JavaScript a log(String) entry point through Android's @JavascriptInterface, and
 * keeps a reference to the owning tablet detail view.
 */
package flipboard.gui.item;

import android.webkit.JavascriptInterface;

import flipboard.util.Log;

class FlipmagDetailViewTablet$FLBridge {
    final /* synthetic */ FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$FLBridge(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    @JavascriptInterface
    public void log(String message) {
        Log log = FlipmagDetailViewTablet.log;
        Object[] logArgs = new Object[]{message};
    }
}
