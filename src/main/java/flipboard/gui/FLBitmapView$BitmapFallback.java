/*
 * Runnable that shows a gif download as a still bitmap in the view; the movie loader posts it when
 * decoding runs out of memory.
 */
package flipboard.gui;

import flipboard.io.BitmapManager;
import flipboard.io.Download;

class FLBitmapView$BitmapFallback implements Runnable {
    final FLBitmapView view;
    final Download download;

    FLBitmapView$BitmapFallback(FLBitmapView view, Download download) {
        this.view = view;
        this.download = download;
    }

    @Override
    public void run() {
        this.view.setBitmap(BitmapManager.instance.getDownloadHandle(this.download, false));
    }
}
