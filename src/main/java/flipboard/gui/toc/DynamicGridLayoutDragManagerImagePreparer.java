/*
 * Callback applied to an image of a dragged view: it allows preloading on the UI thread and turns
 * off fading. Each argument must be an FLImageView.
 */
package flipboard.gui.toc;

import flipboard.gui.FLImageView;
import flipboard.util.Callback;

class DynamicGridLayoutDragManagerImagePreparer implements Callback {
    final DynamicGridLayout.DragManager dragManager;

    DynamicGridLayoutDragManagerImagePreparer(DynamicGridLayout.DragManager dragManager) {
        this.dragManager = dragManager;
    }

    @Override
    public final void call(Object child) {
        FLImageView imageView = (FLImageView) child;
        imageView.setAllowPreloadOnUIThread(true);
        imageView.setFade(false);
    }
}
