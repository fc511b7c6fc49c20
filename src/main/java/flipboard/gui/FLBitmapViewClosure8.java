package flipboard.gui;

import flipboard.gui.flipping.FlippingContainer;
import flipboard.util.Callback;

class FLBitmapViewClosure8 implements Callback {
    final FLBitmapView view;

    FLBitmapViewClosure8(FLBitmapView paramFLBitmapView) {
        this.view = paramFLBitmapView;
    }

    @Override
    public final void call(Object paramObject) {
        ((FlippingContainer) paramObject).pinned = true;
    }
}
