/*
 * Wraps a bitmap that is already in memory as a handle, so loading and creating just hand back
 * that bitmap; scale can crop and resize it in place once, and release drops the reference.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

class BitmapManager$BitmapHandle extends BitmapManager$Handle {
    /**
     * Set after the first successful scale; any later scale call logs a warning and returns null.
     */
    boolean scaled;
    final BitmapManager manager;

    BitmapManager$BitmapHandle(BitmapManager manager, Bitmap bitmap)
    {
        super(manager);
        this.manager = manager;
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    public final Object getKey()
    {
        // For a 100x50 bitmap this gives "bm-", the bitmap's hash code and "-100x50"; once
        // released the key is "null".
        return bitmap == null ? "null" : "bm-" + bitmap.hashCode() + "-" + width + "x" + height;
    }

    @Override
    public final Bitmap loadBitmap()
    {
        return bitmap;
    }

    @Override
    final Bitmap createBitmap()
    {
        return bitmap;
    }

    @Override
    public final synchronized BitmapManager$Handle scale(Rect crop, float scale)
    {
        if (scaled) {
            BitmapManager.log.warn("scaling already scaled bitmap: %s", this);
            return null;
        }

        if (bitmap == null) {
            BitmapManager.log.warn("Trying to get a scaled version of null bitmap"); // Avoid NPE
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Cropping comes before scaling, so a 200x100 crop at scale 0.5 yields about 100x50; the
        // new bitmap replaces the wrapped one and width and height follow it.
        bitmap = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        scaled = true;
        return this;
    }

    @Override
    public boolean equals(Object obj)
    {
        return false;
    }

    @Override
    public final void release()
    {
        bitmap = null;
    }
}
