/*
 * Keeps a pool of up to two width-by-height ARGB_8888 bitmaps in a singleton created by
 * initialize. capture draws a view into a pooled bitmap when the view matches the pool size,
 * otherwise into a newly allocated bitmap of the view's size. returnBitmap puts matching bitmaps
 * back. updateSize drains and refills the pool, and backgrounding the app empties it through
 * notify.
 */
package flipboard.gui.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.SectionPage;
import flipboard.gui.toc.TileContainer;
import flipboard.io.BitmapManager;
import flipboard.util.AppStateHelper;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Create and pool bitmaps to which a view are drawn.
 */
public class ViewScreenshotCreator implements Observer {

    @Override
    public void notify(Object observable, Object object, Object data) {
        AppStateHelper.Message msg = (AppStateHelper.Message) object;
        if (msg == AppStateHelper.Message.BACKGROUNDED) {
            bitmapPool.clear();
        }
    }

    /**
     * Create the instance of the screenshot creator
     * @param width desired width of the bitmaps created in pixels
     * @param height desired height of the bitmaps created in pixels
     */
    public static void initialize(int width, int height) {
        // Each call replaces instance with a new creator that fills its own pool.
        instance = new ViewScreenshotCreator(width, height);
    }

    /**
     * Update the size of the bitmaps that will be created. If a pool of bitmaps
     * already exists, they'll be removed and a new pool will be created.
     */
    public final boolean updateSize(int width, int height) {
        // Returns false only when the size is unchanged and the pool still holds a bitmap. For
        // example, the same size after backgrounding finds the pool empty, so it refills and
        // returns true.
        if (this.width == width && this.height == height && hasPooledBitmap()) {
            return false;
        } else {
            Log.mainLog.warn("updateSize %dx%d", width, height);
            this.width = width;
            this.height = height;
        }
        // Drains and refills with two bitmaps while holding the pool lock, so no other caller sees
        // a half-rebuilt pool.
        synchronized (bitmapPool) {
            while (!bitmapPool.isEmpty()) {
                bitmapPool.remove();
            }
            fillPool();
        }
        return true;
    }

    private ViewScreenshotCreator(int width, int height) {
        this.width = width;
        this.height = height;
        bitmapPool = new LinkedList<Bitmap>();
        fillPool();
        backgroundColor = FlipboardApplication.instance.getResources().getColor(R.color.app_background);
        AppStateHelper.getInstance().addObserver(this);
    }

    private void fillPool() {
        // Nonpositive sizes leave the pool empty; each call adds two bitmaps, without checking how
        // many are already there.
        if (width > 0 && height > 0) {
            synchronized (bitmapPool) {
                for (int i = 0; i < 2; i++) {
                    Bitmap bitmap = BitmapManager.instance.allocateBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmapPool.add(bitmap);
                }
            }
        }
    }

    /**
     * Create a bitmap and draw the given view into it.
     *
     * @return a flipping bitmap wrapping the screenshot, or null if unsuccessful
     *
     * View must be laid out already.
     * This function must be called on the main UI thread.
     */
    public final FlippingBitmap capture(View view) {

        // A view with no size is forced to exactly the pool size, so it then takes the pooled path
        // below.
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            screenshotLog.warn("Creating a screenshot from a view width no height or width. Shouldn't happen. Doing a layout myself to fix it");
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }

        boolean reused = true;
        Bitmap bitmap = null;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // A pool-sized view draws into a pooled bitmap: an empty pool makes capture return null,
        // and a recycled entry is replaced by a fresh bitmap of the same size.
        if (view.getHeight() == height && view.getWidth() == width) {
            synchronized (bitmapPool) {
                bitmap = bitmapPool.poll();
            }
            if (bitmap == null) {
                return null;
            } else if (bitmap.isRecycled()) {
                Log.mainLog.warn(Format.format("Bitmap from bitmap pool is recycled when trying to use it, pool size: %d\nTry to recover by allocating a new bitmap", bitmapPool.size()));
                bitmap = BitmapManager.instance.allocateBitmap(width, height, config);
            }
        }

        // Any other size gets a new bitmap of the view's size, marked not reused; a TileContainer
        // gets extra width and height for its delete icon.
        if (bitmap == null) {
            reused = false;

            int bitmapWidth = view.getWidth();
            int bitmapHeight = view.getHeight();

            if (view instanceof TileContainer) {
                View deleteIcon = ((TileContainer) view).getDeleteImage();
                ((TileContainer) view).getScale();
                bitmapWidth += deleteIcon.getWidth();
                bitmapHeight += deleteIcon.getHeight();
            }

            bitmap = BitmapManager.instance.allocateBitmap(bitmapWidth, bitmapHeight, config);
        }

        // If no bitmap was obtained, drawing is skipped and the returned FlippingBitmap wraps
        // null.
        if (bitmap != null) {
            // Pooled bitmaps keep their previous content, so a view with no background is drawn
            // over the app background colour.
            if (view.getBackground() == null) {
                bitmap.eraseColor(backgroundColor);
            }
            Canvas canvas = new Canvas(bitmap);
            // Shifts the canvas back by the view's scroll offset before drawing.
            if (view.getScrollX() != 0 || view.getScrollY() != 0) {
                canvas.translate(-view.getScrollX(), -view.getScrollY());
            }

            // A FlippingContainer holding a SectionPage draws the page and its scrubber at the
            // container's position; other containers draw their child, and a TileContainer draws
            // itself scaled.
            if (view instanceof FlippingContainer && ((FlippingContainer)view).child instanceof SectionPage) {
                SectionPage sectionPage = (SectionPage) ((FlippingContainer) view).child;
                sectionPage.draw(canvas);
                FlippingContainer fc = (FlippingContainer) sectionPage.getParent();
                if (sectionPage.scrubber != null) {
                    sectionPage.scrubber.drawForPage(canvas, fc.position);
                }
            } else if (view instanceof FlippingContainer) {
                ((FlippingContainer) view).child.draw(canvas);
            } else if (view instanceof TileContainer) {
                TileContainer tileContainer = (TileContainer) view;
                tileContainer.drawScaled(canvas);
            } else {
                view.draw(canvas);
            }
            // While the opengl log is enabled, a translucent red square marks each screenshot.
            if (openglLog.enabled) {
                Paint paint = new Paint();
                paint.setColor(0x25FF0000);
                canvas.drawRect(2, 2, 40, 40, paint);
            }
        }
        return new FlippingBitmap(bitmap, reused);
    }

    /**
     * Get the next bitmap to draw on. For performance, it's best to return
     * the bitmap after you're done to be reused.
     */
    public final FlippingBitmap takeBitmap() {
        Bitmap bitmap;
        // Prefers a pooled bitmap and otherwise allocates one at pool size; reused is true only
        // for a pooled bitmap.
        synchronized (bitmapPool) {
            bitmap = bitmapPool.poll();
        }
        boolean reused = bitmap != null;
        if (bitmap == null) {
            bitmap = BitmapManager.instance.allocateBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return new FlippingBitmap(bitmap, reused);
    }

    /**
     * Helper function to dump a bitmap to disk as jpeg.
     */
    public static void saveJpeg(Bitmap bitmap, File outputFile) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            try {
                // Writes at JPEG quality 80; the stream is closed in finally, and an IOException
                // is logged, not thrown.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            Log.mainLog.error(e);
        }
    }

    /**
     * Return a FlippingBitmap back to the pool to be reused.
     */
    public final void returnBitmap(FlippingBitmap flippingBitmap) {
        // Adds the bitmap only if it is owned, the pool holds fewer than two, and it matches the
        // pool size; a mismatched size is only logged.
        if (flippingBitmap.bitmap.isRecycled()) {
            throw new IllegalArgumentException("Don't add recycled bitmaps");
        }
        if (flippingBitmap.owned && bitmapPool.size() < 2) {
            if (flippingBitmap.bitmap.getWidth() == width && flippingBitmap.bitmap.getHeight() == height) {
                synchronized (bitmapPool) {
                    bitmapPool.add(flippingBitmap.bitmap);
                }
            } else {
                screenshotLog.warn("bitmap of the wrong size made it into the pool: %sx%s", flippingBitmap.bitmap.getWidth(), flippingBitmap.bitmap.getHeight());
            }
        }
    }

    public final boolean hasPooledBitmap() {
        return (bitmapPool.peek() != null);
    }

    private static Log screenshotLog = Log.getLogger("Screenshot creator");
    private static Log openglLog = Log.getLogger("opengl");

    private final int backgroundColor;

    /**
     * The pool list is also the lock object for every pool change; width and height set the size
     * of the pooled bitmaps.
     */
    private final LinkedList<Bitmap> bitmapPool;
    private int width;
    private int height;

    public static ViewScreenshotCreator instance;
}
