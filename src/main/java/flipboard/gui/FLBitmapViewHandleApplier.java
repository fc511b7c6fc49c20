package flipboard.gui;

import flipboard.io.BitmapManager$Handle;

class FLBitmapViewHandleApplier implements Runnable {
    final FLBitmapView view;
    final BitmapManager$Handle handle;

    FLBitmapViewHandleApplier(FLBitmapView paramFLBitmapView, BitmapManager$Handle paramHandle) {
        this.view = paramFLBitmapView;
        this.handle = paramHandle;
    }

    @Override
    public void run() {
        if (this.view.loadState != -2147483648) {
            this.view.applyHandle(this.handle);
        }
    }
}
