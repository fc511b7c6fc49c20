/*
 * Pre-draw listener that tracks whether a tile view has been drawn for a tile flip. Each pre-draw
 * posts a check to the main thread. Once the tile reports it was drawn, the flip's redrawPending
 * flag is cleared and the listener removes itself; otherwise it stays for the next pass.
 */
package flipboard.gui.flipping;

import android.view.ViewTreeObserver;

import flipboard.gui.toc.TileView;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

public class FlipTransitionViewsTileRedrawWatcher implements ViewTreeObserver.OnPreDrawListener {
    final FlipTransitionViews views;
    final TileView view;
    final TileFlip flip;
 
    public FlipTransitionViewsTileRedrawWatcher(FlipTransitionViews views, TileView view, TileFlip flip) {
        this.views = views;
        this.view = view;
        this.flip = flip;
    }
 
    @Override
    public boolean onPreDraw()
    {
      FlipboardManager.instance.postToMainThread(new Runnable() {
        @Override
        public void run() {
            if (view.drawn) {
                Log log = views.log;
                flip.redrawPending = false;
                view.getViewTreeObserver().removeOnPreDrawListener(FlipTransitionViewsTileRedrawWatcher.this);
            }
            else {
                Log log = views.log;
            }
        }
      }
     );
      // Returning true lets the current draw go ahead.
      return true;
    }
}
