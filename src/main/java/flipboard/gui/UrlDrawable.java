/*
 * Shows an image from a URL by starting a download and wrapping the loaded bitmap in a
 * BitmapDrawable, which then receives drawing, bounds, alpha and color filter. Until the download
 * reports Ready, nothing is drawn, the size is -1 and opacity is unknown. Alpha and filter set
 * earlier are stored and applied once the bitmap exists.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Data;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;

/**
 * Image drawable, based on the url
 *
 */
public class UrlDrawable extends Drawable implements Drawable.Callback {
    /**
     * Stays null until the Ready status arrives, and also after a failed download.
     */
    BitmapDrawable bitmapDrawable;
    /**
     * 255 is fully opaque; kept so a value set before loading still applies later.
     */
    private int pendingAlpha = 255;
    private ColorFilter pendingColorFilter;

    public UrlDrawable(final Resources resources, String url) {
        final Download download = DownloadManager.instance.download(url, false, false);
        download.addObserver(new Download$Observer() {
            @Override
            public void notify(Download observable, Download$Status data, Download$Data associatedData) {
                Download$Status s = data;
                switch (s) {
                    case Ready:
                        Bitmap b = BitmapManager.instance.getDownloadHandle(download, false).loadBitmap();
                        bitmapDrawable = new BitmapDrawable(resources, b);
                        // The inner drawable reports invalidation and scheduling through this
                        // object, which passes them on to its own host.
                        bitmapDrawable.setCallback(UrlDrawable.this);
                        bitmapDrawable.setColorFilter(pendingColorFilter);
                        bitmapDrawable.setAlpha(pendingAlpha);
                        // Bounds are reset to the bitmap's natural size, replacing any set
                        // earlier; a 200x100 bitmap gives (0, 0, 200, 100), and the override below
                        // forwards them to the inner drawable.
                        UrlDrawable.this.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
                        UrlDrawable.this.invalidateSelf();
                        // falls through: a finished download is detached and released as well
                    case Timeout:
                    case Failed:
                    case NotFound:
                        // Each final status detaches this observer and releases the download, so
                        // it is handled once; other statuses keep it attached.
                        download.removeObserver(this);
                        download.release();
                        break;
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        if (hasBitmap()) {
            bitmapDrawable.draw(canvas);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setAlpha(int alpha) {
        pendingAlpha = alpha;
        if (hasBitmap()) {
            bitmapDrawable.setAlpha(alpha);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setColorFilter(ColorFilter cf) {
        pendingColorFilter = cf;
        if (hasBitmap()) {
            bitmapDrawable.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return hasBitmap() ? bitmapDrawable.getOpacity() : PixelFormat.UNKNOWN;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Bounds are stored even before loading so the host's layout still holds them.
        super.setBounds(left, top, right, bottom);
        if (hasBitmap()) {
            bitmapDrawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 tells callers the drawable has no natural size yet.
        return hasBitmap() ? bitmapDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public int getIntrinsicWidth() {
        return hasBitmap() ? bitmapDrawable.getIntrinsicWidth() : -1;
    }

    private boolean hasBitmap() {
        return bitmapDrawable != null;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
