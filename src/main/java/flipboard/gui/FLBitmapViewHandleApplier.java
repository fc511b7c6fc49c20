/*
 * Runnable that hands a handle loaded in the background to the view's applyHandle on the main
 * thread.
 */
package flipboard.gui;

import flipboard.io.BitmapManager$Handle;

class FLBitmapViewHandleApplier implements Runnable {
    final FLBitmapView view;
    final BitmapManager$Handle handle;

    FLBitmapViewHandleApplier(FLBitmapView view, BitmapManager$Handle handle) {
        this.view = view;
        this.handle = handle;
    }

    @Override
    public void run() {
        // Skipped when loadState is Integer.MIN_VALUE, which means dropLoaded discarded this load
        // in the meantime.
        if (this.view.loadState != -2147483648) {
            this.view.applyHandle(this.handle);
        }
    }
}
