package flipboard.gui;

import flipboard.io.BitmapManager$Handle;

class FLBitmapViewClosure7 implements Runnable {
    final FLBitmapView view;
    final BitmapManager$Handle handle;

    FLBitmapViewClosure7(FLBitmapView paramFLBitmapView, BitmapManager$Handle paramHandle) {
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
