package flipboard.gui;

import flipboard.gui.flipping.FlippingContainer;
import flipboard.util.Callback;

class FLBitmapViewContainerPinner implements Callback {
    final FLBitmapView view;

    FLBitmapViewContainerPinner(FLBitmapView paramFLBitmapView) {
        this.view = paramFLBitmapView;
    }

    @Override
    public final void call(Object paramObject) {
        ((FlippingContainer) paramObject).pinned = true;
    }
}
