/*
 * Displays one remote or local bitmap inside a frame by handing drawing to a child FLBitmapView,
 * while tracking a single in-flight download and laying a lazily created busy spinner and
 * tap-to-retry button over it. A load starts in loadUrl, directly or through setImage, which swaps
 * out any earlier download and attaches an observer. That observer turns download statuses into
 * either a bitmap handle for the child view or busy and tap flags, which updateBusy and updateTap
 * apply on the main thread. Download priority is recomputed from the page offset on attach, on
 * state changes and on a retry tap. The download and its observer are swapped under the view's
 * monitor, and the observer's Ready branch takes the same lock before claiming the result.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import flipboard.activities.FLPreferenceFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Data;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

/**
 * FLImageView presents an image, and shows a progress indicator while loading.
 */
public class FLImageView extends FrameLayout implements FLViewIntf {
    /**
     * Child that does the drawing; most setters and getters here forward to it, and its pageIndex
     * decides busy display and download priority.
     */
    public FLBitmapView bitmapView;
    /**
     * When true, GIF downloads go straight to bitmapView instead of being decoded into a handle;
     * read from the "animate_gifs" preference with hasLargeHeap as default, and re-read in
     * onStateChanged.
     */
    public boolean animateGifs;
    /**
     * Painted over the children in every dispatchDraw.
     */
    public final FLImageView$Overlay overlay = new FLImageView$Overlay(this);

    public FLImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * When true, onLayout puts the busy container 10px in from the bottom and right edges.
     */
    private boolean busyBottomRight;

    /**
     * places the busy indicator in the bottom right corner instead of the center.
     */
    public void setBusyBottomRight(boolean busyBottomRight) {
        this.busyBottomRight = busyBottomRight;
    }

    /**
     * Used in onMeasure: when zero or more, an unspecified height or one above this value is
     * replaced by an AT_MOST spec of this value.
     */
    private int maxHeight = -1;

    /**
     * sets the height in px so that the view will never be taller than this size.  Use -1 for
     * no max height.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Returns null unless the current Image reports both original dimensions as positive, so
     * callers get null rather than a zero-sized point.
     */
    public synchronized Point getOriginalSize() {
        if (image != null && image.original_width > 0 && image.original_height > 0) {
            return new Point(image.original_width, image.original_height);
        } else {
            return null;
        }
    }

    /**
     * onStatus fires for each download status, onHandle when a handle is delivered (null for a
     * released view), onCleared when a failed load has no fallback left.
     */
    public interface Listener {
        public void onStatus(Download$Status status);
        public void onHandle(BitmapManager$Handle handle);
        public void onCleared();
    }

    Listener listener;

    /**
     * Mirrors the flag given to bitmapView so the copy constructor can read it from another
     * instance.
     */
    boolean fade;
    /**
     * Set by retryLoad; it raises priority on on-demand mobile networks, keeps the tap button
     * hidden and makes a final failure show an error toast. deliverHandle and finishLoad clear it.
     */
    boolean tapRequested;

    /**
     * Sets a listener for the status of the currently loaded image.
     *
     * If the view is already released, the listener is called immediately with onHandle(null)
     * and is not kept.
     */
    public void setListener(Listener listener) {
        if (released && listener != null) {
            listener.onHandle(null);
        } else {
            this.listener = listener;
        }
    }

    public static Log log = Log.getLogger("image");
    private FrameLayout busyContainer;
    /**
     * Last values passed to updateStatus; updateBusy and updateTap read them on the main thread.
     */
    private boolean busy;
    private boolean tapVisible;
    ImageButton tapButton;
    FrameLayout tapContainer;
    FLBusyView busyView;

    /**
     * Holds only an http-prefixed URL or null; loadUrl compares against it to skip reloading the
     * same address.
     */
    String url;
    PointF focus;
    /**
     * Metadata for url, used for original size and focal point when a handle arrives.
     */
    Image image;
    private boolean released;
    /**
     * Paired with downloadObserver; reset, loadUrl and onDetachedFromWindow remove the observer
     * and release the download together, and the Ready branch clears both once it has claimed the
     * result.
     */
    Download download;
    /**
     * Fixed at construction; reset reapplies it so a cleared view keeps the configured clipping.
     */
    private final boolean clipRound;
    /**
     * Suppresses progress updates, the "loading" busy state and the busy view itself.
     */
    boolean loadingViewDisabled;

    /**
     * Reads the FLImageView styleable by index: 0 placeholder, 1 recycle (default false), 2 fade,
     * 3 align string, 4 round clipping. Align "fit" or "fill" selects the mode; any other value or
     * none leaves bitmapView's own default.
     */
    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bitmapView = new FLBitmapView(context, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FLImageView);
        bitmapView.setPlaceholder(a.getDrawable(0));
        bitmapView.setRecycle(a.getBoolean(1, false));
        fade = a.getBoolean(2, false);
        bitmapView.setFade(fade);
        clipRound = a.getBoolean(4, false);
        setClipRound(clipRound);
        animateGifs = FlipboardManager.instance.preferences.getBoolean(
                "animate_gifs", FLPreferenceFragment.hasLargeHeap);
        String align = a.getString(3);
        // The align string is read before recycle because a TypedArray must not be used after
        // recycling.
        a.recycle();
        if (align != null) {
            if (align.equals("fit")) {
                bitmapView.setAlign(FLImageView.Align.FIT);
            } else if (align.equals("fill")) {
                bitmapView.setAlign(Align.FILL);
            }
        }

        addView(bitmapView);
    }

    /**
     * Copies the other view's display settings and id, but not its URL, image or download, so the
     * copy starts empty.
     */
    public FLImageView(Context context, FLImageView other) {
        super(context);

        bitmapView = new FLBitmapView(context, this);
        bitmapView.setPlaceholder(other.getPlaceholder());
        bitmapView.setRecycle(other.bitmapView.recycle);
        bitmapView.setFade(other.fade);
        fade = other.fade;
        bitmapView.setAlign(other.getAlign());
        bitmapView.setAllowPreloadOnUIThread(other.bitmapView.allowPreloadOnUIThread);
        bitmapView.setSize(other.bitmapView.size);
        clipRound = other.clipRound;
        setClipRound(clipRound);
        animateGifs = FlipboardManager.instance.preferences.getBoolean(
                "animate_gifs", FLPreferenceFragment.hasLargeHeap);
        setId(other.getId());

        addView(bitmapView);
    }

    public enum Align {
        FILL, FIT
    }

    /**
     * Returns the view to an unloaded state: the observer is removed before the download is
     * released, URL metadata and the released flag are cleared, the spinner is zeroed and hidden,
     * clipping is reapplied and the bitmap view is reset.
     */
    public final synchronized void reset() {
        if (downloadObserver != null) {
            download.removeObserver(downloadObserver);
            downloadObserver = null;
        }
        if (download != null) {
            download.release();
            download = null;
        }

        url = null;
        image = null;
        focus = null;
        released = false;
        if (busyView != null) {
            busyView.setProgress(0);
            busyView.setVisibility(INVISIBLE);
        }
        setClipRound(clipRound);
        bitmapView.reset();
    }

    /**
     * A null image clears the view via loadUrl. Otherwise URL choice needs the measured size, so
     * before the first measure it is posted to run later on the view's queue.
     */
    public void setImage(Image image) {
        if (image == null) {
            loadUrl(null, null, null, null);
        } else {
            if (getMeasuredWidth() > 0) {
                loadImage(image);
            } else {
                // the view hasn't been measured yet, so we'll do this post-measure
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(image);
                    }
                });
            }
        }
    }

    /**
     * Picks the URL that best fits the measured box and passes the smallest URL as fallback, so a
     * failed, timed-out or not-found best-fit load retries once with the small version.
     */
    private void loadImage(Image image) {
        String best = image.getBestFitUrl(getMeasuredWidth(), getMeasuredHeight());
        if (best == null) {
            loadUrl(null, null, null, null);
        } else {
            loadUrl(best, image, image.getFocus(), image.getSmallestUrl());
        }
    }

    /**
     * Loads a bare URL with no metadata or fallback; a string not starting with "http" clears the
     * view.
     */
    public void setImage(String url) {
        loadUrl(url, null, null, null);
    }

    /**
     * loadUrl overwrites this size with the image's original size, or null, when a new download
     * starts.
     */
    public final void setSize(int width, int height) {
        bitmapView.setSize(new Point(width, height));
    }

    public void setPlaceholder(Drawable placeholder) {
        bitmapView.setPlaceholder(placeholder);
    }

    public void setAlign(FLImageView.Align align) {
        bitmapView.setAlign(align);
    }

    public FLImageView.Align getAlign() {
        return bitmapView.getAlign();
    }

    public void setAllowPreloadOnUIThread(boolean allow) {
        bitmapView.setAllowPreloadOnUIThread(allow);
    }

    public void setBitmap(int resourceId) {
        bitmapView.setBitmap(resourceId);
    }

    public void setBitmap(Bitmap bitmap) {
        bitmapView.setBitmap(bitmap);
    }

    public Drawable getPlaceholder() {
        return bitmapView.getPlaceholder();
    }

    public void setRecycle(boolean recycle) {
        bitmapView.setRecycle(recycle);
    }

    public void setScaling(boolean scaling) {
        bitmapView.setScaling(scaling);
    }

    public RectF getImageRect() {
        return bitmapView.getImageRect();
    }

    public void setImageMatrix(Matrix matrix) {
        bitmapView.setImageMatrix(matrix);
    }

    public void setClipRound(boolean clipRound) {
        bitmapView.setClipRound(clipRound);
    }

    public void setFade(boolean fade) {
        this.fade = fade;
        bitmapView.setFade(fade);
    }

    //================================================================================
    // Loading, etc.
    //================================================================================

    Download$Observer downloadObserver;

    /**
     * Strings not starting with "http" become null, and nothing happens when the normalized URL
     * equals the current one, so repeated calls for one address keep the running download.
     * Otherwise the bitmap is reset, metadata stored, the old observer removed, the old download
     * released, and for a non-null URL a new download is requested and observed.
     */
    public final synchronized void loadUrl(String url, Image image, PointF focus, String fallbackUrl) {
        // Example: a relative path becomes null, which clears any current image through the change
        // branch below.
        url = url != null && url.startsWith("http") ? url : null;
        if (this.url == null ? url != null : !this.url.equals(url)) {
            bitmapView.reset();
            this.url = url;
            this.image = image;
            this.focus = focus;
            if (downloadObserver != null) {
                download.removeObserver(downloadObserver);
                downloadObserver = null;
            }
            if (download != null) {
                download.release();
                download = null;
            }
            if (url != null) {
                // Sizes the bitmap view from the image metadata before any bytes arrive, or passes
                // null when that size is unknown.
                bitmapView.setSize(getOriginalSize());
                download = DownloadManager.instance.download(url, false, false);
                downloadObserver = new Download$Observer() {
                    @Override
                    public void notify(Download originator, Download$Status arg1, Download$Data arg2) {
                        final Download download = (Download) originator;
                        final Download$Status status = (Download$Status) arg1;
                        Download$Data data = (Download$Data) arg2;
                        // The listener sees every status before it is handled, including ones that
                        // then trigger a fallback load.
                        if (listener != null) {
                            listener.onStatus(status);
                        }
                        switch (status) {
                            // Progress is read now and applied on the main thread; with the
                            // loading view disabled or no spinner created yet it is dropped.
                            case Progress:
                                if (!loadingViewDisabled && busyView != null) {
                                    final float progressPercent = download.progress;
                                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            busyView.setProgressPercent(progressPercent);
                                        }
                                    });
                                }
                                break;
                            // Paused turns busy off and shows the tap button without ending the
                            // load.
                            case Paused:
                                FLImageView.this.updateStatus("paused", false, true);
                                break;
                            // Timeout and Failed show the tap button, then either start the
                            // fallback URL or report the load as cleared.
                            case Timeout:
                                updateStatus("timeout", false, true);
                                finishLoad();
                                break;
                            case Failed:
                                FLImageView.this.updateStatus("failed", false, true);
                                finishLoad();
                                break;
                            case Loading:
                                if (!loadingViewDisabled) {
                                    FLImageView.this.updateStatus("loading", true, false);
                                }
                                break;
                            // Not found clears the bitmap with a null handle and shows the tap
                            // button before the fallback or cleared step.
                            case NotFound:
                                FLImageView.this.applyHandle(null, "not found", true);
                                finishLoad();
                                break;
                            case Ready:
                                // Under the view's lock the observer detaches itself; if loadUrl
                                // or reset has since installed another observer, this result is
                                // stale and returns without touching the view.
                                synchronized (FLImageView.this) {
                                    download.removeObserver(this);
                                    if (downloadObserver == this) {
                                        downloadObserver = null;
                                        // This branch now owns the local download, so the field is
                                        // cleared without releasing it here.
                                        FLImageView.this.download = null;
                                    } else {
                                        return;
                                    }
                                }

                                String ctype = data.getContentType();
                                // A possible animated GIF clears any handle and hands the raw
                                // download to bitmapView with the original size.
                                if (animateGifs && ctype != null && ctype.equals("image/gif")) {
                                    applyHandle(null, "possibly animated gif", false);
                                    bitmapView.setDownload(download, getOriginalSize());
                                    break;
                                }

                                // A missing content type is treated as an image.
                                if (ctype == null || ctype.startsWith("image/")) {
                                    // hard limit on image size
                                    long max = 10 * 1024 * 1024;
                                    // The limit is 10 * 1024 * 1024 = 10,485,760 bytes; a larger
                                    // declared length is rejected with the tap button shown.
                                    long size = data.getContentLength();
                                    if (size > max) {
                                        // too big
                                        applyHandle(null, "too big: " + size, true);
                                        break;
                                    }

                                    // The second argument is true when bitmapView is not scaling.
                                    applyHandle(BitmapManager.instance.getDownloadHandle(download, !bitmapView.getScaling()),
                                            "ready", false);
                                } else {
                                    // Non-image content ends with the tap button shown and no
                                    // bitmap.
                                    applyHandle(null, "bad ctype: " + ctype, true);
                                }
                                break;
                            default:
                                // Any other status marks the view busy and hides the tap button.
                                FLImageView.this.updateStatus(status.toString(), true, false);
                                break;
                        }
                    }

                    // With a fallback URL the load restarts on the main thread carrying no
                    // fallback of its own, so the chain stops there. Otherwise the listener gets
                    // onCleared, and a user who tapped retry gets a toast saying whether the
                    // network was usable, after which tapRequested is reset.
                    private void finishLoad() {
                        if (fallbackUrl != null) {
                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadUrl(fallbackUrl, FLImageView.this.image, FLImageView.this.focus, null);
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onCleared();
                            }
                            if (tapRequested) {
                                boolean isUsable = NetworkManager.sharedInstance.isUsable();
                                if (isUsable) {
                                    FLToast.showError((FlipboardActivity) getContext(),
                                            getContext().getString(R.string.failed_to_load_image));
                                } else {
                                    FLToast.showError((FlipboardActivity) getContext(),
                                            getContext().getString(R.string.no_network));
                                }
                                tapRequested = false;
                            }
                        }
                    }
                };
                download.addObserver(downloadObserver);
                if (downloadObserver != null) {
                    // Initial priority comes from the bitmap view's current page index.
                    downloadObserver.setPriority(retryDelay(bitmapView.pageIndex));
                }
            }
        }
    }

    // download priority for a view at the given page offset
    private int retryDelay(int pageOffset) {
        // Integer.MIN_VALUE means the window is not visible (see getPageOffset) and gets the
        // lowest value, 1.
        if (pageOffset == Integer.MIN_VALUE) {
            return 1;
        } else {
            NetworkManager networkManager = NetworkManager.sharedInstance;
            // On on-demand mobile networks only a tapped image on the current page gets 100;
            // everything else stays at 2.
            if (networkManager.isOnDemandMobile()) {
                if (tapRequested && pageOffset == 0) {
                    return 100;
                } else {
                    return 2;
                }
            } else {
                // Pages behind fall twice as fast from 90: offset -1 gives 88, -10 gives 70, -40
                // and beyond give 10. Pages ahead fall from 100: 0 gives 100, 5 gives 95, 90 and
                // beyond give 10.
                if (pageOffset < 0) {
                    return Math.max(10, 90 + pageOffset * 2);
                } else {
                    return Math.max(10, 100 - pageOffset);
                }
            }
        }
    }

    /**
     * Publishes a handle, or null to clear, to bitmapView on the main thread and ends the busy
     * state. Original size and focus come from the image metadata only when a handle exists;
     * otherwise focus is cleared and size is null. permanent decides whether the tap button shows.
     */
    private synchronized void applyHandle(final BitmapManager$Handle handle, String message, boolean permanent) {
        focus = null;
        Point size = null;
        if (handle != null && image != null) {
            size = getOriginalSize();
            if (image != null) {
                focus = image.getFocus();
            }
        }
        final Point originalSize = size;
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                bitmapView.setHandle(handle, focus, originalSize);
            }
        });
        updateStatus(message, false, permanent);
    }

    /**
     * Stores the busy and tap flags and posts a UI refresh only when a flag changes. The busy
     * refresh is posted only for the current page (pageIndex 0); onStateChanged and
     * onAttachedToWindow also call updateBusy.
     */
    private synchronized void updateStatus(String message, boolean busy, boolean permanent) {
        if (this.busy != busy) {
            this.busy = busy;
            if (bitmapView.pageIndex == 0) {
                FlipboardManager.instance.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBusy();
                    }
                });
            }
        }
        if (this.tapVisible != permanent) {
            this.tapVisible = permanent;
            FlipboardManager.instance.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    updateTap();
                }
            });
        }
    }

    /**
     * Both sides must exceed 60dp; for example 120x50dp fails. Decides spinner size and whether
     * the spinner is indeterminate.
     */
    private boolean isLargeEnough(int width, int height) {
        return AndroidUtil.pxToDp(width, getContext()) > 60
                && AndroidUtil.pxToDp(height, getContext()) > 60;
    }

    /**
     * Must run on the UI thread. The spinner and its container are built on first need, then only
     * their visibility toggles; it shows only while busy, on the current page and with the loading
     * view enabled.
     */
    final synchronized void updateBusy() {
        FlipboardManager.checkUIThread("FLImageView:updateBusy");
        if (busy && bitmapView.pageIndex == 0 && !loadingViewDisabled) {
            if (busyView == null) {
                busyContainer = new FrameLayout(getContext());
                busyView = new FLBusyView(getContext(), null, android.R.style.Widget_Holo_Light_ProgressBar_Large);
                busyContainer.addView(busyView);
                addView(busyContainer);
            } else if (busyView.getVisibility() != VISIBLE) {
                busyView.setVisibility(VISIBLE);
            }
        } else {
            if (busyView != null && busyView.getVisibility() == VISIBLE) {
                busyView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * UI thread only. The button shows when a permanent failure is flagged and no retry tap is
     * pending; it is built lazily with no background and no focus, and when hidden it is also
     * disabled and GONE so it takes no clicks.
     */
    final synchronized void updateTap() {
        FlipboardManager.checkUIThread("FLImageView:updateTap");
        if (tapVisible && !tapRequested) {
            if (tapButton == null) {
                tapContainer = new FrameLayout(getContext());
                tapButton = new ImageButton(getContext());
                tapButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tapButton.setBackgroundResource(0);
                tapButton.setImageResource(R.drawable.tap_to_load);
                tapButton.setFocusable(false);
                tapContainer.addView(tapButton);
                addView(tapContainer);
                tapButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tapContainer.getParent() != null) {
                            int indexOfChild = ((FrameLayout) tapContainer.getParent()).indexOfChild(tapContainer);
                        }
                        retryLoad();
                    }
                });
            } else if (tapButton.getVisibility() != VISIBLE) {
                tapButton.setVisibility(VISIBLE);
                tapButton.setEnabled(true);
                tapButton.setClickable(true);
            }
        } else {
            if (tapButton != null && tapButton.getVisibility() == VISIBLE) {
                tapButton.setVisibility(GONE);
                tapButton.setEnabled(false);
                tapButton.setClickable(false);
            }
        }
    }

    /**
     * With a usable network, marks the tap and recomputes priority for the current page; the
     * pending tap also keeps updateTap from showing the button. Without a network it only shows
     * the no-network toast.
     */
    final synchronized void retryLoad() {
        if (NetworkManager.sharedInstance.isUsable()) {
            tapRequested = true;
            if (downloadObserver != null) {
                downloadObserver.setPriority(retryDelay(bitmapView.pageIndex));
            }
        } else {
            FLToast.showError((FlipboardActivity) getContext(), getContext().getString(R.string.no_network));
        }
    }

    //================================================================================
    // Layout
    //================================================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (busyContainer != null) {
            // The spinner is 30dp when both sides exceed 60dp or the shorter side exceeds 75dp,
            // else 15dp; for example 200x50dp gives 15dp.
            int dpWidth = AndroidUtil.pxToDp(Math.min(width, height), getContext());
            int busySizePx =  AndroidUtil.dpToPx(isLargeEnough(width, height) || dpWidth > 75 ? 30 : 15, getContext());
            busyContainer.measure(MeasureSpec.makeMeasureSpec(busySizePx, MeasureSpec.EXACTLY),
                                  MeasureSpec.makeMeasureSpec(busySizePx, MeasureSpec.EXACTLY));
        }
        if (tapContainer != null) {
            // The tap area is 33sp, doubled to 66sp when both sides exceed five times 33sp, that
            // is 165sp.
            int containerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 33, getContext().getResources().getDisplayMetrics());
            if ((width > containerSize * 5) && (height > containerSize * 5)) {
                containerSize = containerSize * 2;
            }
            tapContainer.measure(MeasureSpec.makeMeasureSpec(containerSize, MeasureSpec.EXACTLY),
                                 MeasureSpec.makeMeasureSpec(containerSize, MeasureSpec.EXACTLY));
        }
        // Example: maxHeight 300 with an EXACTLY 500 spec becomes AT_MOST 300; a 200 spec is kept
        // unless its mode is unspecified.
        if (maxHeight >= 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height > maxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        bitmapView.measure(widthMeasureSpec, heightMeasureSpec);
        // The frame takes the bitmap view's measured size, so the spinner and tap overlays do not
        // affect it.
        setMeasuredDimension(bitmapView.getMeasuredWidth(), bitmapView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // The bitmap view fills the whole frame; the overlays are placed on top of it.
        bitmapView.layout(0, 0, width, height);
        if (busyView != null) {
            int cw = busyContainer.getMeasuredWidth();
            // Bottom-right placement leaves 10px to both edges; otherwise the container is
            // centered, e.g. a 30px container in a 200x100 view lands at (85,35).
            if (busyBottomRight) {
                left = width - (cw + 10);
                top = height - (cw + 10);
                busyContainer.layout(left, top, left + cw, top + cw);
            } else {
                left = width / 2 - cw / 2;
                top = height / 2 - cw / 2;
                busyContainer.layout(left, top, left + cw, top + cw);
            }
            // Views that are not large enough show an indeterminate spinner instead of progress.
            boolean indeterminate = !isLargeEnough(width, height);
            busyView.setIndeterminate(indeterminate);
        }
        if (tapButton != null) {
            int tw = tapContainer.getMeasuredWidth();
            left = width / 2 - tw / 2;
            top = height / 2 - tw / 2;
            tapContainer.layout(left, top, left + tw, top + tw);
            // When the tap area is larger than the view, the icon is removed while the button
            // stays laid out.
            if (tw > width || tw > height) {
                tapButton.setImageResource(0);
            }
        }
    }

    /**
     * Forwards a handle to the listener and clears tapRequested, so a later failure no longer
     * shows the retry toast.
     */
    public void deliverHandle(BitmapManager$Handle handle) {
        if (listener != null) {
            listener.onHandle(handle);
        }
        tapRequested = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame's own drawing is skipped once the bitmap view has a bitmap.
        if (!bitmapView.hasBitmap()) {
            super.onDraw(canvas);
        }
    }

    /**
     * Shared by all instances and built once, using the density of the first view that draws it.
     */
    private static Paint debugPaint;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, then the overlay on top, then the optional debug text.
        super.dispatchDraw(canvas);
        overlay.draw(canvas);
        // Debug text needs tracked tasks, loaded metadata, a bitmap and the
        // "enable_image_selection_overlay" preference.
        if (FlipboardManager.instance.useTrackedTasks && image != null && bitmapView.hasBitmap()) {
            if (FlipboardManager.instance.preferences.getBoolean("enable_image_selection_overlay", false)) {
                float scale = getResources().getDisplayMetrics().density;
                if (debugPaint == null) {
                    debugPaint = new Paint();
                    debugPaint.setTextSize(10 * scale);
                    debugPaint.setColor(Color.CYAN);
                    debugPaint.setShadowLayer(5.0f, 3.0f, 3.0f, Color.BLACK);
                }
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                Context context = getContext();
                int threshold = AndroidUtil.dpToPx(133.33f, context);
                // The margin is 8dp for views narrower than 133.33dp, otherwise 33.33dp.
                int margin = AndroidUtil.dpToPx(width < threshold ? 8f : 33.33f, context);
                float x = margin;
                float y = margin;
                canvas.drawText("V: " + width + "x" + height, x, y, debugPaint);
                // Line height; the A: and Sc: lines sit in fixed slots one and two lines below the
                // last debug line, so Sc: keeps its slot when A: is absent.
                float h = debugPaint.descent() - debugPaint.ascent();
                String[] strings = image.getDebugString().split("\n");
                for (String s : strings) {
                    y += h;
                    canvas.drawText(s, x, y, debugPaint);
                }
                Point size = bitmapView.actualSize;
                if (size != null) {
                    canvas.drawText(("A: " + size.x + "x" + size.y), x, y + h, debugPaint);
                }
                size = bitmapView.scaledSize;
                if (size != null) {
                    canvas.drawText(("Sc: " + size.x + "x" + size.y), x, y + h + h, debugPaint);
                }
            }
        }
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        bitmapView.onStateChanged(true, getPageOffset());
        if (bitmapView.pageIndex == 0) {
            updateBusy();
        }
        if (downloadObserver != null) {
            downloadObserver.setPriority(retryDelay(bitmapView.pageIndex));
        }
        updateTap();
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        // Removes the observer before releasing the download.
        if (downloadObserver != null) {
            download.removeObserver(downloadObserver);
            downloadObserver = null;
        }
        if (download != null) {
            download.release();
            download = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final synchronized void onStateChanged(boolean prepareToClear, int pageOffset) {
        boolean animateGifs = FlipboardManager.instance.preferences.getBoolean(
                "animate_gifs", FLPreferenceFragment.hasLargeHeap);
        if (animateGifs != this.animateGifs) {
            this.animateGifs = animateGifs;

            PointF focus = this.focus;
            String url = this.url;
            Image image = this.image;
            reset();
            loadUrl(url, image, focus, null);
        }

        if (downloadObserver != null) {
            // A true prepareToClear uses the offset-based priority; false gives a fixed 5.
            downloadObserver.setPriority(prepareToClear ? retryDelay(pageOffset) : 5);
        }

        bitmapView.onStateChanged(prepareToClear, pageOffset);
        updateBusy();
    }

    /**
     * MIN_VALUE marks a window that is not visible and makes retryDelay return 1.
     */
    public int getPageOffset() {
        return getWindowVisibility() == VISIBLE ? ContainerView.getOffset(this) : Integer.MIN_VALUE;
    }

    public void setDisableLoadingView(boolean disableLoadingView) {
        this.loadingViewDisabled = disableLoadingView;
    }
}
