/*
 * Draws one image in a view, either a still bitmap handle or an animated gif Movie, over an
 * optional placeholder. For bitmaps, setHandle stores the source, and load() derives a copy
 * cropped around the focus point and shrunk to the view's size. That copy is loaded inline or
 * through BitmapManager's handler, and applyHandle on the main thread makes it the drawn copy and
 * reports it to the owning FLImageView. Gifs go through setDownload and FLBitmapViewMovieLoader,
 * whose results are checked against loadGeneration. dropLoaded releases copies but keeps the
 * source, so visibility changes, resizes and align or scaling changes can reload.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.View;

import flipboard.gui.flipping.FlippingContainer;
import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

import java.lang.ref.Reference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The view inside an FLImageView that draws its bitmap (or animated gif): aligned to fill or fit,
 * optionally cropped and scaled to the view's size, loaded off the UI thread and faded in.
 */
public class FLBitmapView extends View {
    static final Log log = FLImageView.log;
    /**
     * Decoded movies keyed by their download, with at most 8 entries; soft references let memory
     * pressure drop a movie while its key stays until a loader sweeps it.
     */
    static final LruCache<Download, Reference<Movie>> movieCache = new LruCache<>(8);
    /**
     * Length of the fade-in after a bitmap is applied; onDraw ramps the alpha from 0 to 255 over
     * this time.
     */
    private static final int FADE_MILLIS = 250;

    final FLImageView imageView;
    Drawable placeholder;
    boolean recycle;
    boolean fade;
    boolean allowPreloadOnUIThread;
    boolean clipRound;
    boolean scaling = true;
    FLImageView.Align align = FLImageView.Align.FILL;
    /** size of the original image, when known */
    Point size;
    Point actualSize;
    Point scaledSize;
    /**
     * Page offset while visible, where 0 is the current page and the only one that animates
     * movies; MIN_VALUE while hidden.
     */
    int pageIndex = Integer.MIN_VALUE;
    /** page offset the current load was started for (0 off the page); MIN_VALUE once it was dropped */
    int loadState = Integer.MIN_VALUE;
    /**
     * Bumped by reset(); movie decodes compare it with the value they started with and drop their
     * result on a mismatch.
     */
    final AtomicInteger loadGeneration = new AtomicInteger();
    /**
     * True from the start of a movie decode until the loader's onPostExecute clears it.
     */
    final AtomicBoolean movieLoading = new AtomicBoolean();
    Download movieDownload;
    Movie movie;

    /**
     * Source handle owned by the view and released when it is replaced; its scaled copies are
     * released separately by dropLoaded.
     */
    private BitmapManager$Handle handle;
    /**
     * Copy being loaded; applyHandle accepts only this one.
     */
    private BitmapManager$Handle pendingHandle;
    /**
     * Loaded copy that onDraw draws; it is the source itself when no crop or shrink is needed.
     */
    private BitmapManager$Handle drawnHandle;
    /**
     * True when drawnHandle is a crop of the source, so the focus is already applied and
     * getImageRect ignores it.
     */
    private boolean drawnCropped;
    private PointF focus;
    private Matrix imageMatrix;
    private long fadeStart;
    private long movieStart;
    private FLBitmapView$LayerType layerType = FLBitmapView$LayerType.none;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path clipPath = new Path();

    public FLBitmapView(Context context, FLImageView imageView) {
        super(context);
        this.imageView = imageView;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        invalidate();
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public void setFade(boolean fade) {
        this.fade = fade;
    }

    public void setAlign(FLImageView.Align align) {
        // Null is ignored; a change reloads the image because the crop window depends on fill
        // versus fit.
        if (align != null && align != this.align) {
            this.align = align;
            reload();
        }
    }

    public FLImageView.Align getAlign() {
        return align;
    }

    public void setAllowPreloadOnUIThread(boolean allow) {
        allowPreloadOnUIThread = allow;
    }

    public void setSize(Point size) {
        this.size = size;
        requestLayout();
    }

    public void setClipRound(boolean clipRound) {
        this.clipRound = clipRound;
        updateLayerType();
        invalidate();
    }

    public void setScaling(boolean scaling) {
        if (scaling != this.scaling) {
            this.scaling = scaling;
            reload();
        }
    }

    public boolean getScaling() {
        return scaling;
    }

    public void setImageMatrix(Matrix matrix) {
        // The matrix is copied so later changes to the caller's matrix do not move the image; null
        // removes the transform.
        imageMatrix = matrix == null ? null : new Matrix(matrix);
        invalidate();
    }

    public boolean hasBitmap() {
        return drawnHandle != null || movie != null;
    }

    /** Where the image is drawn, in view coordinates (before the image matrix), or null without one. */
    public RectF getImageRect() {
        if (movie != null) {
            return imageRect(movie.width(), movie.height(), focus);
        }
        BitmapManager$Handle drawn = drawnHandle;
        // A cropped copy already centres the focus, so it is laid out as if there were no focus.
        return drawn == null ? null : imageRect(drawn.getWidth(), drawn.getHeight(), drawnCropped ? null : focus);
    }

    public void setBitmap(int resourceId) {
        setBitmap(BitmapManager.instance.getResourceHandle(resourceId));
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap == null ? null : BitmapManager.instance.wrapBitmap(bitmap));
    }

    public void setBitmap(BitmapManager$Handle handle) {
        setHandle(handle, focus, null);
    }

    /** Shows the given handle (the view takes over its reference), cropped around the focus point. */
    public void setHandle(BitmapManager$Handle handle, PointF focus, Point originalSize) {
        // Scaled copies of the old source are released before the source itself is replaced.
        dropLoaded();
        if (this.handle != null) {
            this.handle.release();
        }
        this.handle = handle;
        this.focus = focus;
        if (originalSize != null) {
            size = originalSize;
        }
        invalidate();
        // This does nothing until the view has a size; onSizeChanged starts the load later.
        load();
    }

    /** Shows a downloaded gif as an animated movie (may be called off the UI thread). */
    public void setDownload(final Download download, final Point originalSize) {
        // The field updates and the AsyncTask start run on the main thread, and the loader reads
        // movieDownload and movie from its background thread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (movieDownload != null) {
                    movieDownload.release();
                }
                movieDownload = download;
                movie = null;
                if (originalSize != null) {
                    size = originalSize;
                }
                // Cleared by the loader's onPostExecute, which logs a warning if the flag was
                // already false.
                movieLoading.set(true);
                new FLBitmapViewMovieLoader(FLBitmapView.this).execute();
            }
        });
    }

    final void setMovie(Movie movie) {
        this.movie = movie;
        // Zero makes onDraw restart the animation clock at the first frame it draws.
        movieStart = 0;
        if (size == null) {
            size = new Point(movie.width(), movie.height());
            requestLayout();
        }
        updateLayerType();
        // keep the page live while the movie plays
        AndroidUtil.forEachAncestorOfType(imageView, FlippingContainer.class, new FLBitmapViewContainerPinner(this));
        invalidate();
    }

    /** The movie's download was handed on to a bitmap handle. */
    final void clearMovieDownload() {
        movieDownload = null;
    }

    final void onLoadFinished() {
        // Reached from applyHandle and from the movie loader's onPostExecute; requiring handle to
        // be null keeps the fallback from running again when the load started by setBitmap
        // finishes.
        if (movie == null && movieDownload != null && handle == null) {
            // the gif could not be decoded as a movie: show it as a still image
            Download download = movieDownload;
            movieDownload = null;
            setBitmap(BitmapManager.instance.getDownloadHandle(download, false));
            return;
        }
        // For a movie, drawnHandle may be null, and that null is what gets delivered.
        imageView.deliverHandle(drawnHandle);
    }

    public void reset() {
        // Bumped first so that a movie decode still in flight discards its result.
        loadGeneration.incrementAndGet();
        // Releases the source and any loaded copies; load() then returns at once because there is
        // no source.
        setHandle(null, null, null);
        if (movieDownload != null) {
            movieDownload.release();
            movieDownload = null;
        }
        movie = null;
        movieLoading.set(false);
        imageMatrix = null;
        fadeStart = 0;
        updateLayerType();
    }

    public void onStateChanged(boolean visible, int pageOffset) {
        // Hidden views get MIN_VALUE; with recycle set, their loaded copies are dropped to free
        // memory, while the source handle stays so that becoming visible reloads it.
        pageIndex = visible ? pageOffset : Integer.MIN_VALUE;
        if (pageIndex == Integer.MIN_VALUE) {
            if (recycle) {
                dropLoaded();
            }
        } else {
            load();
        }
        invalidate();
    }

    /** Starts loading the handle at the size it is shown, unless it is loaded or loading. */
    private void load() {
        BitmapManager$Handle source = handle;
        int width = getWidth();
        int height = getHeight();
        // Skipped when there is no source, a copy is already drawn or pending, the view has no
        // size yet, or a recycling view is hidden.
        if (source == null || drawnHandle != null || pendingHandle != null || width <= 0 || height <= 0
                || (recycle && pageIndex == Integer.MIN_VALUE)) {
            return;
        }
        // A hidden view that does not recycle records 0, since MIN_VALUE would make
        // FLBitmapViewHandleApplier discard the result.
        loadState = pageIndex != Integer.MIN_VALUE ? pageIndex : 0;
        BitmapManager$Handle target = source;
        if (scaling) {
            int iw = source.getWidth();
            int ih = source.getHeight();
            if (iw > 0 && ih > 0) {
                // Fill takes the larger ratio so the image covers the view, and fit takes the
                // smaller so the image fits inside. For example, a 200x100 view and an 800x800
                // image give a fill scale of 0.25 and a fit scale of 0.125.
                float scale = align == FLImageView.Align.FIT
                        ? Math.min((float) width / iw, (float) height / ih)
                        : Math.max((float) width / iw, (float) height / ih);
                // The crop is the view size mapped back into image pixels and capped at the image.
                // In the fill example, cw = min(800, 200/0.25 = 800) = 800 and ch = min(800,
                // 100/0.25 = 400) = 400; fit gives 800x800.
                int cw = Math.min(iw, Math.round(width / scale));
                int ch = Math.min(ih, Math.round(height / scale));
                float fx = focus != null ? focus.x : 0.5f;
                float fy = focus != null ? focus.y : 0.5f;
                // The crop is centred on the focus, which defaults to the middle, and clamped
                // inside the image. In the fill example, top = round(0.5*800 - 200) = 200, which
                // gives the rect 0,200 to 800,600.
                int left = Math.max(0, Math.min(iw - cw, Math.round(fx * iw - cw / 2f)));
                int top = Math.max(0, Math.min(ih - ch, Math.round(fy * ih - ch / 2f)));
                // Capped at 1 so images are shrunk but never enlarged; a copy is made only when it
                // shrinks or crops, and otherwise the source is drawn as it is.
                float factor = Math.min(1f, scale);
                if (factor < 1f || cw < iw || ch < ih) {
                    BitmapManager$Handle scaled = BitmapManager.instance.retainHandle(source)
                            .scale(new Rect(left, top, left + cw, top + ch), factor);
                    // If scaling yields no handle, the full source is loaded instead.
                    if (scaled != null) {
                        target = scaled;
                    }
                }
            }
        }
        // Set before the possible synchronous applyHandle below, which rejects any handle that is
        // not pending.
        pendingHandle = target;
        if (allowPreloadOnUIThread || target.isLoaded()) {
            applyHandle(target);
        } else {
            final BitmapManager$Handle loading = target;
            // The bitmap loads off the UI thread through BitmapManager's handler and is then
            // applied on the main thread; the applier skips it if dropLoaded ran in between.
            BitmapManager.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    loading.loadBitmap();
                    FlipboardManager.instance.runOnMainThread(new FLBitmapViewHandleApplier(FLBitmapView.this, loading));
                }
            });
        }
    }

    /** A handle finished loading (on the UI thread). */
    final void applyHandle(BitmapManager$Handle loaded) {
        if (loaded != pendingHandle) {
            return; // stale: released when it was dropped
        }
        pendingHandle = null;
        drawnHandle = loaded;
        // Comparing with the source tells a cropped copy apart from the source itself.
        drawnCropped = loaded != handle;
        actualSize = new Point(handle.getWidth(), handle.getHeight());
        scaledSize = new Point(loaded.getWidth(), loaded.getHeight());
        // onMeasure falls back to actualSize when no size was given, so layout must run again now
        // that the size is known.
        if (size == null) {
            requestLayout();
        }
        // Zero disables the fade, so the image is drawn at full alpha at once.
        fadeStart = fade ? SystemClock.uptimeMillis() : 0;
        invalidate();
        onLoadFinished();
    }

    private void dropLoaded() {
        // MIN_VALUE marks the load as dropped so that a pending background result is ignored.
        loadState = Integer.MIN_VALUE;
        // A copy that is the source itself is left alone, because the source is owned through
        // handle.
        if (pendingHandle != null && pendingHandle != handle) {
            pendingHandle.release();
        }
        if (drawnHandle != null && drawnHandle != handle) {
            drawnHandle.release();
        }
        pendingHandle = null;
        drawnHandle = null;
    }

    private void reload() {
        // Without a source there is nothing to reload; otherwise, copies made for the old size or
        // settings are dropped and a new load starts.
        if (handle != null) {
            dropLoaded();
            load();
        }
        invalidate();
    }

    private void updateLayerType() {
        // movies and (before 4.3) clip paths don't draw on hardware canvases
        FLBitmapView$LayerType wanted = movie != null || (clipRound && Build.VERSION.SDK_INT < 18)
                ? FLBitmapView$LayerType.software : FLBitmapView$LayerType.none;
        // setLayerType is called only when the wanted type changes.
        if (wanted != layerType) {
            layerType = wanted;
            setLayerType(wanted == FLBitmapView$LayerType.software ? LAYER_TYPE_SOFTWARE
                    : wanted == FLBitmapView$LayerType.hardware ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
        }
    }

    private RectF imageRect(int iw, int ih, PointF focus) {
        float width = getWidth();
        float height = getHeight();
        // An unknown image size fills the whole view.
        if (iw <= 0 || ih <= 0) {
            return new RectF(0, 0, width, height);
        }
        float scale = align == FLImageView.Align.FIT ? Math.min(width / iw, height / ih) : Math.max(width / iw, height / ih);
        float dw = iw * scale;
        float dh = ih * scale;
        // The image is centred by default, so fill overflows evenly on both sides and fit leaves
        // even margins. For example, a 400x400 image in a 200x100 view with fill gives scale 0.5
        // and the rect 0,-50 to 200,150.
        float left = (width - dw) / 2;
        float top = (height - dh) / 2;
        if (focus != null && align == FLImageView.Align.FILL) {
            // Fill moves the focus towards the view centre but clamps so the image still covers
            // the view; a focus y of 0.2 gives top = max(-100, min(0, 50 - 40)) = 0.
            left = Math.max(width - dw, Math.min(0, width / 2 - focus.x * dw));
            top = Math.max(height - dh, Math.min(0, height / 2 - focus.y * dh));
        }
        return new RectF(left, top, left + dw, top + dh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A given size with both sides positive wins over the loaded source's size.
        Point imageSize = size != null && size.x > 0 && size.y > 0 ? size : actualSize;
        if (imageSize != null && imageSize.x > 0 && imageSize.y > 0) {
            // One free side follows the image's aspect ratio: a width of 300 with a 4:3 image
            // gives a height of 300*3/4 = 225, cut down to the AT_MOST limit if that is smaller.
            if (heightMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.UNSPECIFIED) {
                int h = width * imageSize.y / imageSize.x;
                height = heightMode == MeasureSpec.AT_MOST ? Math.min(h, height) : h;
            } else if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.UNSPECIFIED) {
                int w = height * imageSize.x / imageSize.y;
                width = widthMode == MeasureSpec.AT_MOST ? Math.min(w, width) : w;
            } else if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
                width = imageSize.x;
                height = imageSize.y;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A scaled copy was sized for the old view size, so it is rebuilt; an unscaled one only
        // needs loading if that has not happened yet.
        if (scaling) {
            reload();
        } else {
            load();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (clipRound) {
            clipPath.reset();
            clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        int alpha = 255;
        if (fadeStart != 0) {
            long elapsed = SystemClock.uptimeMillis() - fadeStart;
            if (elapsed < FADE_MILLIS) {
                // For example, 100 ms in gives 255*100/250 = 102; invalidating keeps frames coming
                // until the fade ends.
                alpha = (int) (255 * elapsed / FADE_MILLIS);
                invalidate();
            } else {
                fadeStart = 0;
            }
        }
        // The placeholder shows beneath a fading image, and on its own when nothing is loaded.
        if ((alpha < 255 || !hasBitmap()) && placeholder != null) {
            placeholder.setBounds(0, 0, width, height);
            placeholder.draw(canvas);
        }
        canvas.save();
        if (imageMatrix != null) {
            canvas.concat(imageMatrix);
        }
        if (movie != null) {
            RectF rect = imageRect(movie.width(), movie.height(), focus);
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            // The elapsed time wraps at the movie's length so the movie loops; max(1, ...) keeps
            // the divisor from being zero.
            movie.setTime((int) ((now - movieStart) % Math.max(1, movie.duration())));
            canvas.translate(rect.left, rect.top);
            // The movie is scaled from its own size to the computed rect.
            canvas.scale(rect.width() / movie.width(), rect.height() / movie.height());
            movie.draw(canvas, 0, 0);
            // Only the current page keeps redrawing to animate.
            if (pageIndex == 0) {
                invalidate();
            }
        } else if (drawnHandle != null) {
            paint.setAlpha(alpha);
            drawnHandle.draw(canvas, null, getImageRect(), paint);
        }
        canvas.restore();
    }
}
