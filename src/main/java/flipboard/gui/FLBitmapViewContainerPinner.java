/*
 * Callback that marks the FlippingContainer it is given as pinned; FLBitmapView.setMovie uses it
 * for the image view's FlippingContainer ancestors.
 */
package flipboard.gui;

import flipboard.gui.flipping.FlippingContainer;
import flipboard.util.Callback;

class FLBitmapViewContainerPinner implements Callback {
    final FLBitmapView view;

    FLBitmapViewContainerPinner(FLBitmapView view) {
        this.view = view;
    }

    @Override
    public final void call(Object container) {
        ((FlippingContainer) container).pinned = true;
    }
}
