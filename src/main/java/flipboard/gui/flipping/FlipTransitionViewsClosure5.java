/*
 * Pre-draw listener that posts the views' preDrawTask to the main thread and returns true, so the
 * current draw pass proceeds.
 */
package flipboard.gui.flipping;

import android.view.ViewTreeObserver;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

class FlipTransitionViewsClosure5 implements ViewTreeObserver.OnPreDrawListener {
    final FlipTransitionViews views;

    FlipTransitionViewsClosure5(FlipTransitionViews views) {
        this.views = views;
    }
 
    @Override
    public boolean onPreDraw() {
        FlipboardManager.instance.postToMainThread(views.preDrawTask);
        Log log = views.log;
        return true;
    }
}
