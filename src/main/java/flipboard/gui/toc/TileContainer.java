/*
 * Shows one section as a tile in the table of contents and swaps in a new tile when the section's
 * top item changes. A visible currentTile and a hidden nextTile share the view. A ready nextTile
 * either replaces the current one directly or is revealed by a flip animation built from
 * screenshots of both tiles. While attached under a TOCPage, the container observes its Section
 * and updates the spinner and the tiles on the main thread. It also takes part in TOC editing: a
 * long press starts a drag of a clone made by getDragView, each drag state sets a scale, and a
 * corner delete button removes the section.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.ContainerView;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLViewIntf;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlipTransitionViewsTileRedrawWatcher;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.flipping.TileFlip;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.model.FeedItem;
import flipboard.samsung.spen.OnSamsungViewListener;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.Callback;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FLAnimation.Scale;
import flipboard.util.FLAnimation.Scaleable;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.concurrent.atomic.AtomicBoolean;
import flipboard.service.Section$Message;

/**
 * Implements Observer so section changes arrive through notify, and DragCandidate so the TOC
 * layout can clone and rescale it during editing.
 */
public class TileContainer extends ContainerView implements View.OnClickListener, FLViewIntf,
        DynamicGridLayout.DragCandidate, Scaleable, Observer {
    /**
     * The tile on screen; replaced only by a ready nextTile, in onTileReady or flipTiles.
     */
    protected TileView currentTile;
    /**
     * A tile added invisible while it loads; null when nothing is waiting to be shown.
     */
    protected TileView nextTile;
    protected Section section;
    /**
     * The section's top item when the tiles were last refreshed; refreshTile compares it by
     * reference to decide whether a new tile is needed.
     */
    protected FeedItem tocItem;
    protected FLBusyView busyView;
    protected ImageView deleteImage;
    private static Log debugLog = TOCPage.tileLog;
    private static Log traceLog = TOCPage.sectionPreviewLog;

    //
    // Observer implementation
    //

    @Override
    public void notify(Object observed, Object message, Object payload) {
        // Casts blindly, so the observed object must be a Section and the message a
        // Section$Message, or a ClassCastException is thrown.
        onSectionMessage((Section) observed, (Section$Message) message, payload);
    }
    /**
     * Starts as normal; setDragState acts only when the new state differs from this one.
     */
    private DynamicGridLayout.State state = DynamicGridLayout.State.normal;
    /**
     * One listener shared by every container; it works only on the view it receives, so no
     * per-instance state is needed.
     */
    private static View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            // A long press during a scroll or an ongoing drag does nothing beyond consuming the
            // event.
            if (!FlipboardManager.instance.isTouchScrolling() && !FlipboardManager.instance.isTouchDragging()) {
                AndroidUtil.forEachAncestorOfType(v, TOCView.class, new Callback() {
                    @Override
                    public void call(Object o) {
                        TOCView tocView = (TOCView) o;
                        // Dragging starts only while no page flip is running in the TOC view and
                        // it has a drag manager.
                        if (tocView.getRunningFlips() == 0) {
                            if (tocView.dragManager != null) {
                                // start dragging a copy of the long-pressed tile
                                DynamicGridLayout.DragManager manager = tocView.dragManager;
                                manager.dragView = v;
                                // The floating target is a clone with its click listeners removed
                                // (keepClickable false), so taps on it do nothing.
                                manager.targetView = ((DynamicGridLayout.DragCandidate) v).getDragView(false);
                                AndroidUtil.forEachChildOfType((ViewGroup) manager.targetView, FLImageView.class,
                                        new DynamicGridLayoutDragManagerImagePreparer(manager));
                                manager.dragViewWidth = v.getMeasuredWidth();
                                manager.dragViewHeight = v.getMeasuredHeight();
                                manager.captureLayout(true);
                                int left = v.getLeft();
                                int top = v.getTop();
                                // Places the clone exactly over the original, shifted by the
                                // parent's offsets, and keeps it invisible until the delayed tasks
                                // run.
                                manager.targetView.layout(left + manager.parentOffsetX, top + manager.parentOffsetY,
                                        v.getRight() + manager.parentOffsetX, v.getBottom() + manager.parentOffsetY);
                                manager.targetView.setVisibility(View.INVISIBLE);
                                manager.container.addView(manager.targetView);
                                // The 20 ms nudge is posted before the 100 ms drag start, so with
                                // these delays it runs first.
                                FlipboardManager.instance.postDelayedOnMainThread(20L, new DynamicGridLayoutDragManagerDragViewNudger(manager));
                                FlipboardManager.instance.postDelayedOnMainThread(100L, new DynamicGridLayoutDragManagerDragStarter(manager, v));
                            }
                        }
                    }
                });
            }
            // Always consumes the long click, even when no drag was started, so no normal click
            // follows it.
            return true;
        }
    };

    /**
     * The tile content comes from section.topItem, read inside setUp.
     */
    public TileContainer(Context context, Section section) {
        super(context);
        this.section = section;
        setUp();
    }

    /**
     * Clone used by getDragView: it copies the gradient, background and item from the source's
     * current tile so the copy looks the same. Because it reads source.currentTile, the source
     * must already show a tile. The drag state is applied after setUp, because setUp creates the
     * deleteImage that setDragState shows or hides, and it is applied without animation so the
     * clone takes the source's scale at once.
     */
    private TileContainer(Context context, TileContainer source) {
        super(context);
        this.section = source.section;
        this.tileIndex = source.currentTile.gradientIndex;
        this.tileSubIndex = source.currentTile.backgroundRes;
        this.tocItem = source.currentTile.item;
        setUp();
        setDragState(source.state, false);
    }

    static User getUser() {
        return FlipboardManager.instance.user;
    }

    public Section getSection() {
        return section;
    }

    /**
     * Not cached; each call walks the ancestors again. getTocView, by contrast, keeps the first
     * TOCView it finds.
     */
    protected final TOCPage getTocPage() {
        return AndroidUtil.findAncestorOfType(this, TOCPage.class);
    }

    protected final TOCView getTocView() {
        if (tocView == null) {
            tocView = AndroidUtil.findAncestorOfType(this, TOCView.class);
        }
        return tocView;
    }

    protected boolean isDraggable() {
        return true;
    }

    /**
     * 1 means unscaled; Scale animations drive this value through setScale.
     */
    private float scale = 1f;

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        View parent = (View) this.getParent();
        // The parent's area is invalidated unless the tile is dragging inside a parent other than
        // the TOCView. The rectangle is the scaled bounds, widened left and up by the delete
        // image's size. Example: a 200x100 tile at scale 1.1 gives scaledWidth (int)(220.5)=220
        // and scaledHeight 110. The rectangle then runs from left+100-110-deleteWidth to left+210,
        // and from top+50-55-deleteHeight to top+105.
        if (parent != null && (state != DynamicGridLayout.State.dragging || parent instanceof TOCView)) {
            // invalidate the scaled bounds, extended by the delete image
            final int width = getWidth();
            final int height = getHeight();
            final int centerX = this.getLeft() + (width / 2);
            final int centerY = this.getTop() + (height / 2);
            final int scaledWidth = (int) (width * this.scale + 0.5);
            final int scaledHeight = (int) (height * this.scale + 0.5);
            parent.invalidate(
                    centerX - (scaledWidth / 2) - deleteImage.getWidth(),
                    centerY - (scaledHeight / 2) - deleteImage.getHeight(),
                    centerX + (scaledWidth / 2),
                    centerY + (scaledHeight / 2));
        }
        // The view itself is always invalidated, whether or not a parent exists.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scales around the centre, except while drawScaled has already set up its own transform
        // on the canvas; this avoids scaling twice.
        if (this.scale != 1 && !this.drawingScaled)
            canvas.scale(this.scale, this.scale, getWidth() / 2, getHeight() / 2);

        super.onDraw(canvas);
    }
    
    private boolean drawingScaled;

    /**
     * Draws the tile into another canvas, scaled around the delete image's centre and shifted by
     * half the delete image's size. The drawingScaled flag tells onDraw to skip its own scaling,
     * and the finally block clears the flag even if drawing throws.
     */
    public final void drawScaled(Canvas canvas) {
        drawingScaled = true;
        try {
            canvas.scale(this.scale, this.scale, deleteImage.getWidth() / 2, deleteImage.getHeight() / 2);
            canvas.translate(deleteImage.getWidth() * this.scale / 2f, deleteImage.getHeight() / 2);
            draw(canvas);
        } finally {
            drawingScaled = false;
        }
    }

    @Override
    public String toString() {
        // Reads section.tocSection.remoteid, so it needs a section with a tocSection.
        return Format.format("%s[%s: state=%s, scale=%s, pendingFlip=%s]",
                getClass().getName(), section.tocSection.remoteid, this.state, this.scale, flipPending.get());
    }

    //
    // DragCandidate implementation
    //

    @Override
    public final View getDragView(boolean keepClickable) {
        // The copy gets its own tile with the same look. When keepClickable is false, both its
        // click listeners are removed, so the floating copy cannot open the section or delete it.
        TileContainer result = new TileContainer(getContext(), this);
        if (!keepClickable) {
            result.setOnClickListener(null);
            result.deleteImage.setOnClickListener(null);
        }
        return result;
    }

    @Override
    public boolean canSwap() {
        return true;
    }

    @Override
    public final void setDragState(DynamicGridLayout.State state, boolean animate) {
        // Does nothing when the state is unchanged. Editing shrinks the tile to 0.97 and dragging
        // enlarges it to 1.1, both with the delete button brought above the tiles. Any other state
        // returns to 1.0 and hides the button. An animated change lasts 350 ms; a non-animated one
        // uses 0 ms.
        if (this.state != state) {
            this.state = state;
            int animDuration = animate ? 350 : 0;
            this.state = state;
            switch (state) {
                case editing:
                    deleteImage.setVisibility(View.VISIBLE);
                    deleteImage.bringToFront();
                    new Scale(this, 0.97f, animDuration);
                    break;
                case dragging:
                    deleteImage.setVisibility(View.VISIBLE);
                    deleteImage.bringToFront();
                    new Scale(this, 1.1f, animDuration);
                    break;
                default:
                    new Scale(this, 1f, animDuration);
                    deleteImage.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Set on attach when there is no TOCPage ancestor; no observer is then registered, and detach
     * skips removing one, so the two calls stay paired.
     */
    boolean pageMissing;

    final void updateBusyVisibility() {
        // The spinner shows only on the current page (pageOffset 0) while a tile is loading or the
        // section is refreshing. Example: after detach, pageOffset is Integer.MIN_VALUE, so the
        // spinner stays hidden whatever the section is doing.
        int wantVisibility = (pageOffset == 0 && (nextTile != null || section.refreshing.get())) ? View.VISIBLE : View.INVISIBLE;
        if (this.busyView.getVisibility() != wantVisibility)
            this.busyView.setVisibility(wantVisibility);
    }

    private void setUp() {
        // No clipping, so the delete image at its negative offset and a tile scaled above 1 can
        // draw outside the bounds. setWillNotDraw(false) makes onDraw, and with it the scaling,
        // actually run.
        setClipChildren(false);
        setWillNotDraw(false);
        setForeground(getResources().getDrawable(R.drawable.toc_tile_border));
        // The clone constructor has already copied tocItem, so only a fresh container reads the
        // section's top item here, before showNextTile creates the first tile.
        if (tocItem == null) {
            getCurrentTOCItem();
        }
        busyView = new FLBusyView(getContext());
        busyView.setIndeterminate(true);
        // Tints the indeterminate spinner white.
        busyView.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(0xFFFFFFFF));
        busyView.setVisibility(View.INVISIBLE);
        // Runs before deleteImage exists and before busyView is added, so the two are only brought
        // to front if present. Because currentTile is still null, the new tile is shown at once
        // through onTileReady.
        showNextTile();
        if (canSwap()) {
            setOnLongClickListener(longClickListener);
            deleteImage = new ImageView(getContext());
            int p = getContext().getResources().getDimensionPixelSize(R.dimen.toc_tile_delete_padding);
            // Padding goes only on the right and bottom, so the icon sits in the top-left corner
            // of its box. onMeasure adds the same padding to the intrinsic size.
            deleteImage.setPadding(deleteImage.getPaddingLeft(), deleteImage.getPaddingTop(), p, p);
            deleteImage.setImageResource(R.drawable.remove_page_button);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    deleteImage.getDrawable().getIntrinsicWidth(),
                    deleteImage.getDrawable().getIntrinsicHeight());
            deleteImage.setLayoutParams(lp);
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored while scrolling. In editing mode it removes the section from the
                    // user. If the section's remoteid also names a signed-in account, a dialog
                    // follows: OK only dismisses it, while the remove button logs that account
                    // out. Outside editing, a tap opens the section.
                    if (!FlipboardManager.instance.isTouchScrolling()) {
                        if (getTocView().isEditing()) {
                            getUser().removeSection(section);
                            Account account = FlipboardManager.instance.user.getAccount(section.tocSection.remoteid);
                            if (account != null) {
                                FLAlertDialog$Builder builder =
                                        new FLAlertDialog$Builder(getContext())
                                                .setTitle(getContext().getString(R.string.dialog_remove_account_title))
                                                .setContent(Format.format(getContext().getString(R.string.dialog_remove_account_message), FlipboardManager.instance.getConfigService(String.valueOf(account.getService())).getName()));
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ((FlipboardActivity) getContext()).dismissDialogSafely(dialogInterface);
                                    }
                                });
                                builder.setNegativeButton(R.string.remove, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        FlipboardManager.instance.logoutAccount(section.tocSection.remoteid);
                                        ((FlipboardActivity) getContext()).dismissDialogSafely(dialogInterface);
                                    }
                                });
                                ((FlipboardActivity) getContext()).showAlertDialog(builder);
                            }
                        } else {
                            openSection();
                        }
                    }
                }
            });
            // Hidden until setDragState enters editing or dragging.
            deleteImage.setVisibility(View.GONE);
            addView(deleteImage);
        }
        // Added after the first tile and the delete image, so the spinner sits on top of both.
        addView(busyView);
        setOnClickListener(this);
    }

    private int tileIndex = -1;
    private int tileSubIndex = -1;

    void getCurrentTOCItem() {
        // Can set tocItem to null when the section has no top item; refreshTile handles that case
        // separately.
        this.tocItem = section.topItem;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The previous copy is recycled to return it to the event pool. A copy is kept because the
        // framework reuses the event it passes in. onClick reads the copy to find where the tap
        // landed.
        if (this.lastTouchEvent != null)
            this.lastTouchEvent.recycle();
        this.lastTouchEvent = MotionEvent.obtain(ev);
        return super.dispatchTouchEvent(ev);
    }

    MotionEvent lastTouchEvent;
    TOCView tocView;

    /**
     * In editing mode, a tap inside the delete image's box, measured from the container's top-left
     * corner, is forwarded to the delete button; any other tap ends editing. Example: with a 40x40
     * delete box, a tap at (12, 30) deletes, while one at (50, 10) calls stopEditing. Outside
     * editing, a tap opens the section unless the list is scrolling.
     */
    @Override
    public void onClick(View v) {
        TOCView tocView = getTocView();
        if (tocView != null) {
            if (tocView.isEditing()) {
                int x = (int) lastTouchEvent.getX();
                int y = (int) lastTouchEvent.getY();
                if (deleteImage != null && x < deleteImage.getWidth() && y < deleteImage.getHeight()) {
                    deleteImage.performClick();
                    return;
                }
                tocView.stopEditing();
            } else if (!FlipboardManager.instance.isTouchScrolling()) {
                openSection();
            }
        }
    }

    final void openSection() {
        Context context = getContext();
        Bundle extras = new Bundle();
        extras.putString("source", "toc");
        // Uses the tocView field, which getTocView fills in; both click paths call getTocView
        // before reaching here.
        extras.putInt("pageIndex", tocView.getCurrentViewIndex());
        context.startActivity(this.section.getIntent(context, extras));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tiles get the container's own specs. The delete image is sized to exactly its intrinsic
        // size plus the padding, and the spinner to a fixed square. The container takes the spec
        // sizes as they are.
        if (currentTile != null)
            currentTile.measure(widthMeasureSpec, heightMeasureSpec);
        if (nextTile != null)
            nextTile.measure(widthMeasureSpec, heightMeasureSpec);
        if (deleteImage != null) {
            Drawable deleteDrawable = deleteImage.getDrawable();
            int p = getContext().getResources().getDimensionPixelSize(R.dimen.toc_tile_delete_padding);
            int dw = deleteDrawable.getIntrinsicWidth() + p;
            int dh = deleteDrawable.getIntrinsicHeight() + p;
            deleteImage.measure(MeasureSpec.makeMeasureSpec(dw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dh, MeasureSpec.EXACTLY));
        }
        if (busyView != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.toc_tile_busy_size);
            busyView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentTile != null)
            currentTile.layout(0, 0, right - left, bottom - top);
        if (nextTile != null)
            nextTile.layout(0, 0, right - left, bottom - top);
        if (deleteImage != null) {
            int dw = deleteImage.getMeasuredWidth();
            int dh = deleteImage.getMeasuredHeight();
            // The delete image is moved up and left by about 1.5% of the container's size.
            // Example: a width of 300 gives 300*0.029999971/2 ≈ 4.49, truncated to 4, so l = -4.
            int l = -(int) (getMeasuredWidth() * 0.029999971f / 2);
            int t = -(int) (getMeasuredHeight() * 0.029999971f / 2);
            deleteImage.layout(l, t, l + dw, t + dh);
        }
        if (busyView != null) {
            int dw = busyView.getMeasuredWidth();
            int dh = busyView.getMeasuredHeight();
            // Puts the spinner in the bottom-right corner with a 10 px margin. Example: a 300x200
            // container with a 40 px spinner gives l=250 and t=150.
            int l = right - left - (dw + 10);
            int t = bottom - top - (dh + 10);
            busyView.layout(l, t, l + dw, t + dh);
        }
    }

    private OnSamsungViewListener hoverListener;

    @Override
    public void onHoverChanged(boolean hovered) {
        new StringBuilder(" Tile Container send hover Changed event at Section - ").append(this.section.tocSection.remoteid);
        if (getCurrentTile() != null) {
            if (hovered) {
                if (hoverListener != null) {
                    new StringBuilder(" Tile Container send hover ENTER event at Section - ").append(this.section.tocSection.remoteid);
                    hoverListener.onSPenHoverEnter(this);
                }
            } else {
                if (hoverListener != null) {
                    new StringBuilder(" Tile Container send hover exit event at Section ").append(this.section.tocSection.remoteid);
                    hoverListener.onSPenHoverExit(this);
                }
            }
        }
    }

    public void setSPenHoverListener(OnSamsungViewListener listener) {
        this.hoverListener = listener;
    }

    public void onSectionMessage(Section section, Section$Message message, Object payload) {
        // Each UI update goes through runOnMainThread. END_UPDATE refreshes the spinner,
        // IN_PROGRESS also updates the current tile's content, and NEW_TOC_ITEM rebuilds the
        // tiles. Any other message is ignored.
        switch (message) {
            case END_UPDATE:
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBusyVisibility();
                    }
                });
                break;
            case IN_PROGRESS:
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBusyVisibility();
                        currentTile.updateContent();
                    }
                });
                break;
            case NEW_TOC_ITEM:
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTile();
                    }
                });
                break;
        }

    }

    /**
     * Checks the section's top item. If it is null, the current tile is rebound. If it is the same
     * object as before, nothing happens. If it differs, a new tile starts loading into nextTile.
     */
    final void refreshTile() {
        FeedItem last = tocItem;

        getCurrentTOCItem();

        if (tocItem == null) {
            currentTile.bindItem();
        } else if (last != tocItem) {
            // make a new TileView for the new TOC item
            showNextTile();
        }
    }

    @Override
    public final void onStateChanged(boolean visible, int pageOffset) {
        // A page that is not visible gets Integer.MIN_VALUE, which never equals 0, so
        // updateBusyVisibility hides the spinner.
        this.pageOffset = visible ? pageOffset : Integer.MIN_VALUE;
        updateBusyVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.pageOffset = getPageOffset();
        this.pageMissing = getTocPage() == null;
        if (!this.pageMissing) {
            // Observes and refreshes on each attach, so a top item that changed while the
            // container was detached still shows up.
            this.section.addObserver(this);
            refreshTile();
            updateBusyVisibility();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!this.pageMissing) {
            this.section.removeObserver(this);
        }
        this.pageOffset = Integer.MIN_VALUE;
    }

    /**
     * 0 means this tile is on the current page; Integer.MIN_VALUE means it is detached or not
     * visible.
     */
    int pageOffset = Integer.MIN_VALUE;

    public final void onTileReady(final TileView tile) {
        // Tiles that have since been replaced as nextTile are ignored.
        if (tile != nextTile)
            return;
        // without a current item, or while a section preview is shown, swap the tiles without flipping
        TOCPage tocPage = getTocPage();
        boolean previewPending = tocPage != null && tocPage.getLatestSectionPreview() != null;
        // The tiles are swapped without a flip when nothing is shown yet or a section preview is
        // up. Otherwise a flip is requested, and compareAndSet lets only the first caller start
        // one while another is still pending.
        if (currentTile == null || currentTile.item == null || previewPending) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because showNextTile may have put a newer
                    // tile in place before this runs.
                    if (nextTile == tile) {
                        // no flipping, we can just swap cover images
                        nextTile.setVisibility(View.VISIBLE);
                        if (currentTile != null)
                            removeView(currentTile);
                        currentTile = nextTile;
                        nextTile = null;
                        updateBusyVisibility();
                    }
                }
            });
        } else if (flipPending.compareAndSet(false, true)) {
            flipTiles();
        }
    }

    /**
     * Retries a flip that flipTiles left pending, with a 350 ms delay. It does nothing when no
     * flip is pending or the TOC is being edited.
     */
    final void runDeferredFlip() {
        boolean hasPending = flipPending.get();
        if (!hasPending || getTocView().isEditing())
            // nothing pending, or the TOC is being edited
            return;
        if (debugLog.enabled) {
            TOCPage tocPage = this.getTocPage();
            Object[] args = {hasPending, tocPage.pageNumber, FlipTransitionViews.isInVisibleContainer(tocPage)};
        }
        FlipboardManager.instance.postDelayedOnHandler(350, new Runnable() {
            @Override
            public void run() {
                flipTiles();
            }
        });

    }

    /**
     * Set by onTileReady and cleared by flipTiles only when a flip really starts. It stays true
     * while the page is hidden, being edited or already flipping, so runDeferredFlip can try
     * again.
     */
    private AtomicBoolean flipPending = new AtomicBoolean();

    final void flipTiles() {
        TOCView tocView;
        TOCPage tocPage;
        // A flip starts only if the TOCPage is in a visible container, the TOC view is not editing
        // and no flips are running.
        boolean tocFlipping = (tocPage = getTocPage()) != null && FlipTransitionViews.isInVisibleContainer(tocPage)
                && (tocView = getTocView()) != null && !tocView.isEditing() &&
                tocView.getRunningFlips() <= 0;
        // flip only while the page is visible, not being edited and not flipping itself
        if (tocFlipping && this.flipPending.compareAndSet(true, false)) {
            // The pair is captured now, so the posted task swaps the tiles that were current when
            // the flip was claimed.
            final TileView dst = currentTile;
            final TileView src = nextTile;
            if (src != null) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTile = src;
                        nextTile = null;
                        updateBusyVisibility();
                        final FlipTransitionViews tocView = getTocView();
                        TOCPage tocPage = getTocPage();
                        if (tocView == null || tocPage == null) {
                            return;
                        }
                        final FlippingContainer flippingContainer = (FlippingContainer) tocPage.getParent();
                        final TileView next = src;
                        final TileView current = dst;
                        // show the new tile and drop the old one once the flip is done
                        Runnable flashTask = new Runnable() {
                            @Override
                            public void run() {
                                Log.getLogger("flashing");
                                next.setVisibility(View.VISIBLE);
                                if (current != null)
                                    removeView(current);
                            }
                        };
                        // Without a visible flipping container or either tile, the new tile just
                        // replaces the old one with no animation.
                        if (flippingContainer == null || !flippingContainer.visible || next == null || current == null) {
                            // we didn't have a transition view available
                            FlipboardManager.instance.runOnMainThread(flashTask);
                            return;
                        }

                        tocView.renderer.beginTransaction("updateTileWithFlip");
                        // A tile that has never been laid out has no size, so it is measured and
                        // laid out to the old tile's size before its screenshot is taken.
                        if (next.getWidth() <= 0 || next.getHeight() <= 0) {
                            next.measure(MeasureSpec.makeMeasureSpec(current.getWidth(), MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(current.getHeight(), MeasureSpec.EXACTLY));
                            next.layout(0, 0, next.getMeasuredWidth(), next.getMeasuredHeight());
                        }
                        int[] location = AndroidUtil.getAbsoluteLocation(current);
                        int width = current.getWidth();
                        int height = current.getHeight();
                        // Two flips share the old tile's screen position and size. The old tile's
                        // screenshot backs the new flip and the new tile's screenshot is its
                        // front. They are linked both ways, and the whole set-up runs inside one
                        // renderer transaction.
                        TileFlip oldFlip = new TileFlip(tocView, tocView.renderer, flippingContainer);
                        oldFlip.setLayout(true, width, height, tocView.width, tocView.height, location[0], location[1]);
                        oldFlip.setBitmap(ViewScreenshotCreator.instance.capture(current));
                        TileFlip newFlip = new TileFlip(tocView, tocView.renderer, flippingContainer);
                        newFlip.setLayout(true, width, height, tocView.width, tocView.height, location[0], location[1]);
                        newFlip.setBitmap(ViewScreenshotCreator.instance.capture(next));
                        // drawn is cleared before the pre-draw watcher for the new tile is
                        // registered.
                        next.drawn = false;
                        newFlip.startFlip();
                        newFlip.backPage = oldFlip;
                        oldFlip.frontPage = newFlip;
                        next.getViewTreeObserver().addOnPreDrawListener(new FlipTransitionViewsTileRedrawWatcher(tocView, next, newFlip));
                        // The task that reveals the new tile and removes the old one is queued on
                        // the renderer instead of running now.
                        tocView.renderer.queueAction(flashTask);
                        newFlip.setAngle(0f);
                        tocView.renderer.surfaceView.requestRender();
                        tocView.renderer.endTransaction();
                    }
                });
            }
        }
    }

    /**
     * Create the tile view that will be added to this container
     *
     * @return new instance of TileView that will be shown inside of the container
     */
    protected TileView createTile(boolean addShadow) {
        // addShadow is true whenever a current tile already exists (see showNextTile).
        return new TileView(this, tileIndex, tileSubIndex, addShadow);
    }

    private void showNextTile() {
        // Must run on the UI thread. tileIndex is reset to -1 after its first use, so only the
        // first tile gets the copied gradient index; tileSubIndex is kept.
        FlipboardManager.checkUIThread("TileContainer:setNextTile");
        TileView tile = createTile(currentTile != null);
        tileIndex = -1;
        tile.setVisibility(View.INVISIBLE);
        addView(tile);
        if (busyView != null)
            busyView.bringToFront();
        if (deleteImage != null)
            deleteImage.bringToFront();
        // A tile still loading in nextTile is dropped for the newer one.
        if (nextTile != null)
            // discard the tile that was still loading into nextTile
            removeView(nextTile);
        nextTile = tile;
        updateBusyVisibility();
        // When nothing is shown yet, there is nothing to flip from, so the new tile is treated as
        // ready at once.
        if (currentTile == null || currentTile.item == null)
            // no current item yet, show the new tile immediately
            onTileReady(tile);
    }

    public View getDeleteImage() {
        return deleteImage;
    }

    public TileView getCurrentTile() {
        return currentTile;
    }
}
