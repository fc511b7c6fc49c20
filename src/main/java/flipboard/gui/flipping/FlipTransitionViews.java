/*
 * Shows a list of Android views as the pages of a GL page-flip animation, wrapping each view in a
 * FlippingContainer and keeping a matching SinglePage in the renderer. Adding and removing views
 * keeps three index spaces in step: flippableViews and renderer.fingerPages share indices, while
 * renderer.pages holds the same pages shifted by one behind the start bookend. After flips,
 * pre-draw passes and releases, a coalesced texture check runs on the main thread within a short
 * time budget, capturing screenshots for pages near the current one and marking far pages for
 * eviction. On multitouch devices a pinch shrinks the pages into a 3x3 grid around the current
 * page, and a tap or back press zooms into one of them. Flip events go out to observers through
 * flipObservable.
 */
package flipboard.gui.flipping;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$OnBackPressedListener;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FlipTransitionViews extends FlipTransitionBase implements ScaleGestureDetector.OnScaleGestureListener, FlipboardActivity$OnBackPressedListener {

    /**
     * How long after a pause change to wait before checking the textures
     */
    private static final int TEXTURE_CACHE_BREAK_POINT = 350;

    /**
     * How often to check the textures
     */
    private static final int TEXTURE_CACHE_DELAY = 50;

    /**
     * Decelerates with factor 3 and drives every 700 ms zoom animation, both when settling into
     * the grid in onScaleEnd and when zooming into a page in zoomToIndex.
     */
    private static final TimeInterpolator ZOOM_INTERPOLATOR = new DecelerateInterpolator(3.0f);

    boolean attachedToWindow;
    /**
     * Wall-clock time of the last hop that started; createHopTask starts a new hop only once
     * hopDelayMs has passed since then.
     */
    private long lastHopTime;
    /**
     * True while the 3x3 grid is shown; in that state a tap selects a grid cell and onBackPressed
     * zooms back into the centre page.
     */
    boolean zoomedOut;
    /**
     * Set when a pinch ends or a grid cell is picked, so the rest of that touch selects no cell.
     */
    boolean flippedOver;
    public int flipCount;
    /**
     * Scale change of the latest pinch event, positive while pinching in; onScaleEnd reads it to
     * decide between settling into the grid and zooming back in.
     */
    private float zoomDelta;
    /**
     * Registered only while attached, so that every pre-draw pass schedules a texture check;
     * onDetachedFromWindow removes it and sets it back to null.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Direction of the last flip that reversed the previous direction; onFlipEnd compares against
     * it and only updates it when the direction changes.
     */
    private Direction previousRequiredAxis;

    /**
     * Pinch zoom needs both the manager flag and API 16 or later; when false, scaleGestureDetector
     * stays null and every use of it is guarded by this flag.
     */
    private final boolean hasMultitouch = FlipboardManager.instance.useTrackedTasks && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    /**
     * One shared instance, passed to addView for every container, so each container fills this
     * view.
     */
    final FrameLayout.LayoutParams flippableViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Observers receive FLIP_STARTED, FLIP_WILL_COMPLETE, FLIP_FINISHED, FLIPS_IDLE or
     * FLIP_NEXT_TO_LOAD_MORE, with the flip Direction or null as the argument.
     */
    private Observable<Object, FlipTransitionViews$Message, Direction> flipObservable = new Observable<Object, FlipTransitionViews$Message, Direction>();

    /**
     * Tag of placeholder views that stand in for a page that doesn't exist
     */
    private final String fakeViewTag = "fake";
    /**
     * 1 means the current page is full size and 0 means fully shrunk into the grid; onScale clamps
     * it to that range and zoomToIndex resets it to 1.
     */
    private float zoomScale = 1f;

    /**
     * Number of pages behind the current one whose textures the texture check keeps; the rest of
     * desiredTextureCount goes to pages ahead, and onFlipEnd shifts the split.
     */
    private int minRequiredTextures = 1;

    /**
     * Counts texture check requests since the last finished run; postTextureCheck posts the task
     * only on the 0 to 1 step, so a burst of requests collapses into one run, and onFlipComplete
     * resets it to 0 only when no request arrived during the run.
     */
    final AtomicInteger pendingTextureChecks = new AtomicInteger();

    /**
     * A single shared instance, so the same task is posted and reposted; each run performs the
     * texture check in onFlipComplete.
     */
    final Runnable textureCheckTask = new Runnable() {

        @Override
        public void run() {
            onFlipComplete();
        }
    };

    /**
     * Reused by every texture check run; onFlipComplete resets all its counters at the start of
     * each run.
     */
    private final TextureStats textureStats = new TextureStats();
    /**
     * Position i matches renderer.getPage(i) and renderer.fingerPages index i, and position i + 1
     * in renderer.pages, because the start bookend sits at position 0.
     */
    protected final ArrayList<FlippingContainer> flippableViews = new ArrayList<FlippingContainer>();
    /**
     * Computed once in the constructor, so a later change in getDesiredNumberOfTextures does not
     * affect the running split.
     */
    private final int desiredTextureCount;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * When run, only schedules a texture check, using the same pause-aware delay as
     * scheduleTextureUpdate.
     */
    Runnable userScrollTask;

    public FlipTransitionViews(Context context) {
        super(context);

        desiredTextureCount = getDesiredNumberOfTextures();

        if (hasMultitouch) {
            scaleGestureDetector = new ScaleGestureDetector(context, this);
        } else {
            scaleGestureDetector = null;
        }

        // Makes the view group call getChildDrawingOrder, which starts drawing at the current
        // container.
        setChildrenDrawingOrderEnabled(true);

        userScrollTask = new Runnable() {

            @Override
            public void run() {
                scheduleTextureUpdate();
            }
        };
    }

    public final void addFlipObserver(Observer<Object, FlipTransitionViews$Message, Direction> flipObserver) {
        flipObservable.addObserver(flipObserver);
    }

    public final void removeFlipObserver(Observer<Object, FlipTransitionViews$Message, Direction> flipObserver) {
        flipObservable.removeObserver(flipObserver);
    }

    /**
     * Keeps 4 textures by default and 6 when total memory is at least 512 MiB on API 16 or later;
     * for example 1 GiB on API 15 still gives 4.
     */
    @Override
    public int getDesiredNumberOfTextures() {
        int desiredNumberOfTextures = 4;

        // 512 * 1024 * 1024 = 536870912, which still fits in an int.
        if (FlipboardApplication.instance.getTotalMemory() >= 512 * 1024 * 1024) {
            desiredNumberOfTextures = 6;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                desiredNumberOfTextures = 4;
            }
        }

        return desiredNumberOfTextures;
    }

    public List<FlippingContainer> getFlippableViews() {
        return flippableViews;
    }

    /**
     * ArrayList.get throws when the list is empty or currentIndex is out of range, so callers need
     * at least one page.
     */
    @Override
    public FlippingContainer getCurrentView() {
        return flippableViews.get(currentIndex);
    }

    /**
     * Returns null on the last page, which tells the caller there is no page to flip forward onto.
     */
    @Override
    protected FlippingContainer getNextView() {
        if (currentIndex >= flippableViews.size() - 1) {
            return null;
        } else {
            return flippableViews.get(currentIndex + 1);
        }
    }

    @Override
    protected FlippingContainer getPreviousView() {
        if (currentIndex == 0) {
            return null;
        } else {
            return flippableViews.get(currentIndex - 1);
        }
    }

    /**
     * Always true here, which sends isPageFlippable down the invalidated-or-alwaysRefresh branch.
     */
    public boolean updatePageOrientation() {
        return true;
    }

    /**
     * Out-of-range pages are never flippable; pages without a texture always are; populated pages
     * are flippable when their container is invalidated or set to alwaysRefresh.
     */
    @Override
    protected final boolean isPageFlippable(SinglePage page, int index) {
        if (index < 0 || index >= getNumberOfPages()) return false;
        if (page.empty) return true;

        FlippingContainer container = flippableViews.get(index);
        if (updatePageOrientation() || container.pinned) {
            if (index < 0 || index >= flippableViews.size()) return false;
            return container.largeDirty || container.pinned;
        } else {
            return container.pinned;
        }
    }

    /**
     * Takes a fresh screenshot of the container at that index through ViewScreenshotCreator;
     * indices outside the list give null.
     */
    @Override
    public final FlippingBitmap loadBitmap(int page) {
        if (page >= 0 && page < flippableViews.size()) {
            return ViewScreenshotCreator.instance.capture(flippableViews.get(page));
        }
        return null;
    }

    @Override
    public int getNumberOfPages() {
        return flippableViews.size();
    }

    /**
     * Posts to the main thread so callers on any thread reach the base flip logic on the UI
     * thread; the flip therefore happens after this call returns.
     */
    @Override
    public final void flipToPage(final int page, final boolean animated) {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FlipTransitionViews.super.flipToPage(page, animated);
            }
        });
    }

    /**
     * Wraps the view in a FlippingContainer, inserts it into flippableViews and the view group,
     * renumbers later containers, fixes visibility, creates the bookend pages on the first insert,
     * and adds a matching SinglePage to the renderer; returns the new container.
     */
    public final synchronized FlippingContainer addFlippableView(int index, View view) {
        assertUiThread("addFlippableView");

        // Inserting before the current view shifts the current view
        if (index >= 0 && index <= currentIndex && !flippableViews.isEmpty()) {
            currentIndex++;
        }

        // -1 or any index past the end becomes an append; this happens after the shift above, so
        // appending never moves currentIndex, while inserting at or before the current page does,
        // for example inserting at 1 with currentIndex 2 makes it 3 so the same view stays
        // current.
        if (index < 0 || index > flippableViews.size()) {
            index = flippableViews.size();
        }
        // When appending, there are no later containers whose index needs to change.
        boolean isLast = index == flippableViews.size();

        // Wrap the view with the new flippable order index
        FlippingContainer child = new FlippingContainer(view, index);

        // Only the first view starts out visible
        child.setVisible(flippableViews.isEmpty());

        flippableViews.add(index, child);

        // Uses the same index in the view group so the child order follows the list order that
        // getChildDrawingOrder relies on.
        addView(child, index, flippableViewLayoutParams);

        // Every container after the insertion point moves up by one position, so its stored index
        // is rewritten to match.
        if (!isLast) {
            for (int i = index + 1; i < flippableViews.size(); i++) {
                flippableViews.get(i).position = i;
            }
        }

        // Only the side that changed is refreshed: pages 0 to index when inserting at or before
        // the current page, otherwise index to the end; the offset i - currentIndex tells
        // setPageVisibility where the page sits relative to the current one.
        final boolean visible = AndroidUtil.isViewOnScreen(this);
        if (index <= currentIndex) {
            for (int i = 0; i <= index; i++) {
                AndroidUtil.applyFlippingStateAtIndex(flippableViews.get(i), visible, i - currentIndex);
            }
        } else {
            for (int i = index; i < flippableViews.size(); i++) {
                AndroidUtil.applyFlippingStateAtIndex(flippableViews.get(i), visible, i - currentIndex);
            }
        }

        // Create the start and end bookend pages if we haven't already
        if (renderer.fingerPages.size() == 0) {
            // Set the pull down to refresh page
            TextPageRefresh refresh = new TextPageRefresh(FlipTransitionViews.this, renderer);
            refresh.setActive(flipToRefresh);
            refresh.setAngle(0);
            // Every change to the renderer's page lists runs inside a transaction, and the finally
            // block ends it even if a step throws.
            renderer.beginTransaction("setStartBookEndPage");
            try {
                if (renderer.startBookEndPage != null) {
                    renderer.pages.remove(renderer.startBookEndPage);
                }
                renderer.startBookEndPage = refresh;
                // Index -1 keeps the refresh bookend in front of page 0, matching its slot at
                // position 0 of renderer.pages.
                refresh.index = -1;
                renderer.pages.add(0, refresh);
                refresh.bookend = true;
            } finally {
                renderer.endTransaction();
            }

            // Add the pull up for more page
            TextPageLoadMore more = new TextPageLoadMore(FlipTransitionViews.this, renderer);
            more.setActive(NetworkManager.sharedInstance.isOnDemandMobile());
            // The load-more bookend starts at angle pi like unflipped pages after the current one,
            // while the refresh bookend starts at 0 like flipped pages before it.
            more.setAngle((float) Math.PI);
            renderer.beginTransaction("setEndBookEndPage");
            try {
                if (renderer.endBookEndPage != null) {
                    renderer.pages.remove(renderer.endBookEndPage);
                }
                renderer.endBookEndPage = more;
                // Appended last, so it always follows every regular page in renderer.pages.
                renderer.pages.add(more);
                more.bookend = true;
            } finally {
                renderer.endTransaction();
            }
        }

        // Pages before the current one start flipped over at angle 0, and the rest start unflipped
        // at angle pi.
        SinglePage page = new SinglePage(this, renderer);

        if (index < currentIndex) {
            page.setAngle(0);
        } else {
            page.setAngle((float) Math.PI);
        }

        // Before the first layout the width is 0, so sizing is left to onLayout.
        if (getWidth() > 0) {
            page.setLayout(verticalOrientation, getWidth(), getHeight(), getWidth(), getHeight(), 0, 0);
        }

        renderer.beginTransaction("addPage");
        try {
            if (renderer.startBookEndPage == null || renderer.endBookEndPage == null) {
                throw new RuntimeException("Set start and end bookend pages before adding regular pages");
            }
            // The start bookend sits in front of the regular pages in the draw order
            for (int i = index + 1; i < renderer.pages.size(); i++) {
                // Worked case with three pages: renderer.pages is start, p0, p1, p2, end;
                // inserting at 1 bumps the indices of p1, p2 and the end bookend, then the new
                // page goes in at position 2, just after p0.
                renderer.pages.get(i).index++;
            }
            page.index = index;
            renderer.fingerPages.add(index, page);
            renderer.pages.add(index + 1, page);
        } finally {
            renderer.endTransaction();
        }

        return child;
    }

    /**
     * Containers get their offset from the current page, for example 2 for the container at
     * position 5 when the current index is 3; any other view falls back to the base lookup.
     */
    @Override
    public final int getChildOffset(View view) {
        int index = flippableViews.indexOf(view);
        return index < 0 ? super.getChildOffset(view) : index - getCurrentViewIndex();
    }

    /**
     * Searches from the end for the container wrapping this view and hands its position to
     * removePageAt, which does the removal; an unknown view only logs a warning.
     */
    public final synchronized void removeFlippableView(View view) {
        int i = flippableViews.size() - 1;
        boolean found = false;
        while (i >= 0 && !found) {
            if (flippableViews.get(i).child == view) {
                found = true;
            } else {
                i--;
            }
        }

        if (i >= 0) {
            removePageAt(i);
        } else {
            log.warn("Can't find view %s in Flipping container while trying to remove it", view);
        }
    }

    /**
     * Removes the container at position i together with its renderer page and texture, moves
     * currentIndex so the same or a neighbouring page stays current, then renumbers the pages after
     * it and refreshes the visibility of every page.
     */
    public final synchronized void removePageAt(int i) {
        assertUiThread("removeFlippableView");

        FlippingContainer view = flippableViews.get(i);
        // If we're removing the current view, pick the correct view to reveal afterwards
        if (i == currentIndex) {
            FlippingContainer nextToDisplay = null;

            // With 5 pages and current 2, position 3 is shown and becomes position 2 after the
            // removal; when the last page is removed, currentIndex steps back by one and that page
            // is set unflipped at angle pi so it shows.
            if (flippableViews.size() > currentIndex + 1) {
                nextToDisplay = flippableViews.get(currentIndex + 1);
            } else if (currentIndex > 0) {
                // Fall back to the previous view
                currentIndex--;
                nextToDisplay = flippableViews.get(currentIndex);
                renderer.getPage(currentIndex).setAngle((float) Math.PI);
            }

            if (nextToDisplay != null) {
                nextToDisplay.setVisible(true);
            } else {
                log.warn("We're removing the only flippable view, that could be bad");
            }
        } else if (i < currentIndex) {
            // Removing a page before the current one shifts the current page down by one position.
            currentIndex--;
        }

        // The container leaves both the list and the view group, and its wrapped view is detached
        // from it.
        flippableViews.remove(view);

        removeView(view);
        view.removeAllViews();

        renderer.beginTransaction("removePage");
        try {
            // fingerPages uses the same index as flippableViews; a loaded texture is deleted from
            // fingerPages uses the same index as flippableViews; its texture goes back to the
            // renderer before the page is detached.
            SinglePage page = renderer.fingerPages.remove(i);
            renderer.releasePage(page);
            // renderer.pages is one position ahead because of the start bookend, so i + 1 is the
            // same page; every page after it, including the end bookend, moves its index down by
            // one.
            renderer.pages.remove(i + 1);
            for (int j = i + 1; j < renderer.pages.size(); j++) {
                renderer.pages.get(j).index--;
            }
        } finally {
            renderer.endTransaction();
        }

        // Update all the indices of the remaining children
        for (int j = i; j < flippableViews.size(); j++) {
            flippableViews.get(j).position = j;
        }

        // Fix the view's visibility
        final boolean visible = AndroidUtil.isViewOnScreen(this);
        // A change of currentIndex shifts the offset of every page, so all of them get new
        // visibility.
        for (int ii = 0; ii < flippableViews.size(); ii++) {
            AndroidUtil.applyFlippingStateAtIndex(flippableViews.get(ii), visible, ii - currentIndex);
        }
    }

    /**
     * Replaces only the view at position 0, keeping that container's visibility; the renderer page
     * and its texture stay as they are.
     */
    public final void swapFlippableView(View view) {
        assertUiThread("swapFlippableView");

        if (flippableViews.size() > 0) {
            FlippingContainer replacement = new FlippingContainer(view, 0);
            FlippingContainer container = flippableViews.get(0);
            replacement.setVisible(container.visible);
            flippableViews.remove(0);
            flippableViews.add(0, replacement);
            removeView(container);
            container.removeAllViews();
            // The new container goes in at index 0 so the child order follows the list order.
            addView(replacement, 0, flippableViewLayoutParams);
        } else {
            log.warn("Invalid index (%s) to swap for child (%s)", 0, view.getClass());
        }
    }

    /**
     * Called when a flip is about to complete; it moves currentIndex by one, or, when the current
     * container holds a FlipmagDetailViewTablet with another inner page in that direction, tells
     * that view its next inner page instead and keeps currentIndex.
     */
    @Override
    public final void onFlipBegin(final Direction direction) {
        if (direction == Direction.NEXT && currentIndex >= flippableViews.size() - 1 || direction == Direction.PREVIOUS && currentIndex == 0) {
            log.error("flipWillComplete was called when we were already at the beginning or end. Ignoring");
            return;
        }

        final FlippingContainer fromView = flippableViews.get(currentIndex);

        boolean nestedFlip = false;
        int nestedFlipTo = 0;

        renderer.beginTransaction("flipWillComplete");
        // A nested flip is chosen only when the inner view has a page beyond its current one in
        // the flip direction, for example inner page 2 of 3 when flipping NEXT.
        if (fromView.child instanceof FlipmagDetailViewTablet) {
            FlipmagDetailViewTablet nestedFlipmag = (FlipmagDetailViewTablet) fromView.child;
            int currentPageIndex = nestedFlipmag.getCurrentViewIndex();
            if (direction == Direction.NEXT && currentPageIndex < nestedFlipmag.getNumberOfPages() - 1) {
                nestedFlipTo = currentPageIndex + 1;
                nestedFlip = true;
            } else if (direction == Direction.PREVIOUS && currentPageIndex > 0) {
                nestedFlipTo = currentPageIndex - 1;
                nestedFlip = true;
            }
        }

        try {
            if (!nestedFlip) {
                // Only changed inside the renderer transaction so the renderer never sees a
                // half-updated index.
                currentIndex += direction == Direction.NEXT ? +1 : -1;
            }
        } finally {
            renderer.endTransaction();
        }

        final FlippingContainer toView = flippableViews.get(currentIndex);

        if (nestedFlip) {
            FlipmagDetailViewTablet nestedFlipmag = (FlipmagDetailViewTablet) fromView.child;
            nestedFlipmag.setNextViewIndex(nestedFlipTo);
        }

        final boolean isNestedFlip = nestedFlip;
        // The visibility swap is queued through the renderer and a render is requested, rather
        // than done directly here.
        renderer.queueAction(new Runnable() {
            @Override
            public void run() {
                // A flip inside a nested flipmag keeps the same container on screen
                if (!isNestedFlip) {
                    fromView.setVisible(false);
                    toView.setVisible(true);
                }
            }
        });
        glSurfaceView.requestRender();

        // Touch is turned back on here and observers learn the flip will complete with its
        // direction.
        touchEnabled = true;
        flipObservable.notifyObservers(FlipTransitionViews$Message.FLIP_WILL_COMPLETE, direction);
    }

    /**
     * After the base release, observers are told flips are idle and a texture check is scheduled
     * on the main thread.
     */
    @Override
    public void releaseFlip() {
        super.releaseFlip();
        flipObservable.notifyObservers(FlipTransitionViews$Message.FLIPS_IDLE, null);
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                scheduleTextureUpdate();
            }
        });
    }

    /**
     * Observers learn that a flip past the last page asked for more content.
     */
    @Override
    protected final void onLoadMoreTriggered() {
        super.onLoadMoreTriggered();
        flipObservable.notifyObservers(FlipTransitionViews$Message.FLIP_NEXT_TO_LOAD_MORE, null);
    }

    /**
     * Counts the flip, keeps initialIndex at least one past the current page, and rebalances how
     * many kept textures sit behind versus ahead of the current page.
     */
    @Override
    public void onFlipEnd(final Direction direction) {
        flipCount++;

        // initialIndex only grows, so it ends up one past the highest page reached.
        initialIndex = Math.max(initialIndex, currentIndex + 1);

        // Shift how many textures are kept behind the current page towards the flip direction
        if (previousRequiredAxis == direction) {
            // With desiredTextureCount 6 and minRequiredTextures 1: a first NEXT gives 2, a second
            // NEXT gives max(2, -1) = 2, a PREVIOUS then gives max(1, 1) = 1, and another PREVIOUS
            // gives min(4, 4) = 4, leaving 4 behind and 2 ahead.
            if (direction == Direction.NEXT) {
                minRequiredTextures = Math.max(2, minRequiredTextures - 3);
            } else {
                minRequiredTextures = Math.min(desiredTextureCount - 2, minRequiredTextures + 3);
            }
        } else {
            switch (direction) {
                case NEXT:
                    minRequiredTextures = Math.min(desiredTextureCount - 1, minRequiredTextures + 1);
                    break;
                case PREVIOUS:
                    minRequiredTextures = Math.max(1, minRequiredTextures - 1);
                    break;
                default:
                    break;
            }

            previousRequiredAxis = direction;
        }

        flipObservable.notifyObservers(FlipTransitionViews$Message.FLIP_FINISHED, direction);
    }

    public final View getFlippableContent(int i) {
        if (i >= 0 && i < flippableViews.size()) {
            return flippableViews.get(i).getChildAt(0);
        } else {
            return null;
        }
    }

    /**
     * Marks every page the same way the texture check marks far pages for eviction and requests a
     * render, then drops the pre-draw listener so a detached view schedules no more checks.
     */
    @Override
    public void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();
        renderer.beginTransaction("clearTextures");
        try {
            for (int i = 0; i < flippableViews.size(); i++) {
                renderer.getPage(i).rendered = true;
            }
            renderer.surfaceView.requestRender();
        } finally {
            renderer.endTransaction();
        }

        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        attachedToWindow = true;
        super.onAttachedToWindow();
        // The surface size is refreshed before the pre-draw listener starts scheduling texture
        // checks.
        updateSurfaceSize();

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scheduleTextureUpdate();
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Posts a texture check unless paused, waiting until TEXTURE_CACHE_BREAK_POINT ms after the
     * last pause change but never less than 100 ms.
     */
    public final void scheduleTextureUpdate() {
        if (!paused) {
            long elapsed = System.currentTimeMillis() - lastResumeTime;
            // 50 ms after a pause change the delay is 300 ms; after 400 ms it is max(-50, 100) =
            // 100 ms.
            int delay = (int) Math.max(TEXTURE_CACHE_BREAK_POINT - elapsed, 100);
            postTextureCheck(delay);
        }
    }

    /**
     * Only the first request since the last finished run posts the task; later ones only raise the
     * counter, which onFlipComplete checks to decide on another run.
     */
    public final void postTextureCheck(int delay) {
        if (pendingTextureChecks.getAndIncrement() == 0) {
            FlipboardManager.instance.postDelayedOnMainThread(delay, textureCheckTask);
        }
    }

    /**
     * Check whether we need to keep the texture of a page around
     *
     * @param i Page index that corresponds exactly to the index in flippableViews
     */
    private void checkPageTexture(int i, TextureStats stats) {
        // The neighbour loops in onFlipComplete pass indices past both ends, which are skipped
        // here.
        if (i < 0 || i >= flippableViews.size()) {
            return;
        }

        SinglePage page = renderer.getPage(i);
        FlippingContainer container = flippableViews.get(i);

        // Absolute distance, so pages 2 ahead and 2 behind are treated the same.
        int distanceFromCurrent = i > currentIndex ? i - currentIndex : currentIndex - i;

        // stats.size holds the run's start time, so differences with it are ages in ms; a page 2
        // away counts as recently invalidated for 160 ms.
        int refreshIfOlderThan = distanceFromCurrent * 30 + 100;

        // A dirty mark counts as recent for 250 ms on the current page and 30 ms longer per page
        // of distance, for example 310 ms at distance 2.
        boolean shouldMarkForRefresh = container.smallDirty && stats.size - container.lastSmallInvalidate < distanceFromCurrent * 30 + 250;

        boolean shouldSkipRefresh = container.largeDirty && stats.size - container.lastLargeInvalidate < refreshIfOlderThan;

        // This page doesn't need a refresh before it can be drawn
        page.rendered = false;

        // Easy case, this page has been populated
        if (!page.empty) {
            // Not dirty, no need to regen it
            if (!container.smallDirty) {
                return;
            }

            // Changed too recently, leave it for a later run
            if (shouldMarkForRefresh) {
                // hits and misses both feed the recheck decision in onFlipComplete, so a deferred
                // page is looked at again within TEXTURE_CACHE_DELAY ms.
                stats.hits++;

                if (shouldSkipRefresh) {
                    stats.misses++;
                }

                return;
            }

            // Out of time for this run, try again on the next one
            if (stats.dirty) {
                stats.reuses++;
                return;
            }

            // Counts populated pages whose texture gets recaptured in this run.
            stats.peakCount++;
            Object[] logArgs = {i, container.largeDirty, container.smallDirty};
        } else {
            // Pages other than the current one wait until they're old enough
            if (distanceFromCurrent > 0 && (shouldSkipRefresh || !container.largeDirty && shouldMarkForRefresh)) {
                stats.reuses++;
                return;
            }

            if (stats.dirty) {
                stats.reuses++;
                return;
            }

            // Counts empty pages that get their first texture in this run; the current page, at
            // distance 0, never waits for its marks to age.
            stats.count++;
        }

        // Don't generate textures whilst a flip animation is occurring
        FlipboardManager.checkUIThread("FlipTransitionViews:checkPageTexture");
        // A skipped capture counts as a reuse, which makes onFlipComplete post another run.
        if (runningFlips.get() == 0 && FlipUtil.getRunningAnimations() == 0) {
            FlippingBitmap flippingBitmap = ViewScreenshotCreator.instance.capture(container);
            if (flippingBitmap != null) {
                Object[] logArgs = {page.empty ? "created" : "updated", page.index, currentIndex};
                page.setBitmap(flippingBitmap);
                // A fresh texture clears both marks so later runs leave the page alone until it
                // changes again.
                container.largeDirty = false;
                container.smallDirty = false;
            } else {
                stats.reuses++;
            }
        } else {
            stats.reuses++;
        }

        if (!stats.dirty) {
            // Stop capturing once this run has used up its time
            stats.dirty = System.currentTimeMillis() > stats.peakSize;
        }
    }

    /**
     * Runs the texture check: marks pages outside the kept range for eviction, then captures or
     * refreshes textures for the current page and its neighbours within a 12 ms budget, and
     * reposts itself while work remains or new requests arrived.
     */
    @Override
    public void onFlipComplete() {
        if (ViewScreenshotCreator.instance == null || paused) {
            return;
        }

        long startTime = System.currentTimeMillis();
        TextureStats stats = textureStats;
        // Snapshot of the request counter, compared at the end to detect requests that arrived
        // during this run.
        int refreshIteration = pendingTextureChecks.get();

        stats.size = System.currentTimeMillis();
        // peakSize is the run's deadline, 12 ms after its start; checkPageTexture sets stats.dirty
        // once the clock passes it.
        stats.peakSize = stats.size + 12;
        stats.evictions = 0;
        stats.reuses = 0;
        stats.misses = 0;
        stats.hits = 0;
        stats.peakCount = 0;
        stats.count = 0;
        stats.dirty = false;
        int pageCount = flippableViews.size();

        // When hasManyFlips() reports true, the run ends before any eviction or capture.
        if (hasManyFlips()) {
            return;
        }

        // With current 10, desiredTextureCount 6 and 2 pages kept behind, 4 are kept ahead; pages
        // 0 to 7 and from 15 on are marked for eviction, keeping 8 to 14.
        int backwardCount = minRequiredTextures;

        // Pages behind the kept range give up their textures
        for (int i = currentIndex - backwardCount - 1; i >= 0; i--) {
            SinglePage page = renderer.getPage(i);
            if (!page.empty && !page.rendered) {
                page.rendered = true;
                Object[] logArgs = {i};
                stats.evictions++;
            }
        }

        // Pages ahead of the kept range give up their textures
        int forwardCount = desiredTextureCount - backwardCount;
        // Eviction counts pages that already have a texture and are not yet marked.
        for (int i = currentIndex + forwardCount + 1; i < pageCount; i++) {
            SinglePage page = renderer.getPage(i);
            if (!page.empty && !page.rendered) {
                page.rendered = true;
                stats.evictions++;
                Object[] logArgs = {i};
            }
        }

        // No captures while a flip runs; releaseFlip schedules a new check when the flips end.
        if (runningFlips.get() > 0) {
            return;
        }

        // Update the texture assets until we run out of time
        if (ViewScreenshotCreator.instance.hasPooledBitmap() && renderer.tryBeginTransaction("checkTextures")) {
            try {
                checkPageTexture(currentIndex, stats);
                // Checks the current page first, then alternates ahead and behind moving outwards,
                // so the nearest pages get textures before the budget runs out; with 4 ahead and 2
                // behind the order is 0, +1, -1, +2, -2, +3, +4.
                int maxDistance = Math.max(backwardCount, forwardCount);
                for (int i = 1; i <= maxDistance; i++) {
                    if (i <= forwardCount) {
                        checkPageTexture(currentIndex + i, stats);
                    }

                    if (i <= backwardCount) {
                        checkPageTexture(currentIndex - i, stats);
                    }
                }

                if (log.enabled && stats.count + stats.peakCount - stats.reuses > 0) {
                    Object[] logArgs = {stats.count + stats.peakCount, System.currentTimeMillis() - startTime, runningFlips.get(),
                            stats.count, stats.peakCount, stats.reuses, stats.hits, stats.misses, stats.evictions};
                }

                // Check again if pages were skipped or more checks were requested meanwhile
                if (runningFlips.get() == 0) {
                    // Any skipped or deferred page asks for another pass.
                    boolean needRecheck = stats.reuses + stats.hits + stats.misses > 0;
                    // The counter resets to 0 only if it still equals the snapshot; when new
                    // requests arrived meanwhile the task is reposted and the counter stays
                    // non-zero, so postTextureCheck will not post a second copy.
                    if (needRecheck || !pendingTextureChecks.compareAndSet(refreshIteration, 0)) {
                        FlipboardManager.instance.postDelayedOnMainThread(TEXTURE_CACHE_DELAY, textureCheckTask);
                    }
                }
            } finally {
                renderer.endTransaction();
            }
        } else {
            // Try again after a small delay
            FlipboardManager.instance.postDelayedOnMainThread(TEXTURE_CACHE_DELAY, textureCheckTask);
        }
    }

    /**
     * Clears the container's dirty and invalidated marks before the base reset so the texture
     * check does not recapture it right away.
     */
    protected final void resetContainerAt(int viewIndex) {
        FlippingContainer container = flippableViews.get(viewIndex);
        container.largeDirty = false;
        container.smallDirty = false;
        Object[] logArgs = {viewIndex};
    }

    /**
     * Clamps the index into the list, swaps which container is visible, sets pages before the new
     * index flipped at 0 and the rest unflipped at pi, then refreshes visibility.
     */
    public synchronized void setCurrentViewIndex(int index) {
        assertUiThread("setCurrentViewIndex");

        // With 5 pages, an index of 8 becomes 4 and a warning is logged.
        int newIndex = JavaUtil.clamp(index, 0, flippableViews.size() - 1);
        if (newIndex != index) {
            log.warn("Invalid index set in SetCurrentViewIndex (%s). Valid range = 0 - %s. Clamped to %s", index, flippableViews.size() - 1, newIndex);
        }

        if (newIndex != currentIndex) {
            flippableViews.get(newIndex).setVisible(true);

            if (currentIndex >= 0 && currentIndex < flippableViews.size()) {
                flippableViews.get(currentIndex).setVisible(false);
            }

            currentIndex = newIndex;

            for (int i = 0; i < newIndex; i++) {
                renderer.getPage(i).setAngle(0);
            }

            for (int i = newIndex; i < flippableViews.size(); i++) {
                renderer.getPage(i).setAngle((float) Math.PI);
            }

            refreshVisibility();
        }
    }

    /**
     * Gives every container its visibility from this view's own visibility and its offset from the
     * current page.
     */
    public final void refreshVisibility() {
        boolean fbVisible = AndroidUtil.isViewOnScreen(this);
        for (int i = flippableViews.size() - 1; i >= 0; i--) {
            AndroidUtil.applyFlippingStateAtIndex(flippableViews.get(i), fbVisible, i - currentIndex);
        }
    }

    /**
     * Only logs an error on a wrong thread; the caller carries on either way.
     */
    private static void assertUiThread(String method) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            log.error("View actions must be performed on the UI thread (%s)", method);
        }
    }

    /**
     * Takes the spec sizes as the measured size whatever the mode, remeasures the GL surface only
     * when its size differs, and measures every container with the same specs.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = System.currentTimeMillis();

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        if (glSurfaceView.getMeasuredWidth() != MeasureSpec.getSize(widthMeasureSpec) || glSurfaceView.getMeasuredHeight() != MeasureSpec.getSize(heightMeasureSpec)) {
            glSurfaceView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        for (View view : flippableViews) {
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }

        if (log.enabled) {
            Object[] logArgs = {System.currentTimeMillis() - start};
        }
    }

    /**
     * Every container fills the full bounds, while the renderer pages and both bookends get
     * pageWidth and pageHeight; the bookends are only touched when there is at least one page,
     * since they are created with the first one.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        long start = System.currentTimeMillis();

        super.onLayout(changed, left, top, right, bottom);

        renderer.beginTransaction("onLayout");
        try {
            int numberOfViews = flippableViews.size();
            if (numberOfViews > 0) {
                int width = right - left;
                int height = bottom - top;

                for (int i = flippableViews.size() - 1; i >= 0; i--) {
                    flippableViews.get(i).layout(0, 0, width, height);
                    renderer.getPage(i).setLayout(verticalOrientation, width, height, width, height, 0, 0);
                }

                renderer.startBookEndPage.setLayout(verticalOrientation, width, height, width, height, 0, 0);
                renderer.endBookEndPage.setLayout(verticalOrientation, width, height, width, height, 0, 0);
            }

            if (log.enabled) {
                Object[] logArgs = {System.currentTimeMillis() - start};
            }
        } finally {
            renderer.endTransaction();
        }
    }

    /**
     * With 5 children and current index 3, drawing runs through children 3, 4, 0, 1, 2.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Start drawing at the current view
        return (currentIndex + i) % childCount;
    }

    /**
     * Returns null when a flip is not allowed while others are running or there are no pages;
     * otherwise prepares the target page's texture and then starts the flip in the base class.
     */
    @Override
    protected final SinglePage startFlipWithPage(final Direction direction, float startPosX, float startPosY, boolean animated) {
        if (!isFlipAllowed() && runningFlips.get() > 0) {
            return null;
        }

        if (flippableViews.isEmpty()) {
            return null;
        }

        final FlippingContainer fromView = flippableViews.get(currentIndex);
        int nextPageIndex = 0;

        boolean insertedFakeObject = false;
        boolean nestedFlip = false;
        // Inside a FlipmagDetailViewTablet with another inner page in the flip direction, the next
        // inner page is drawn straight onto the neighbouring renderer page so the flip shows it at
        // once.
        if (fromView.child instanceof FlipmagDetailViewTablet) {
            FlipmagDetailViewTablet nestedFlipmag = (FlipmagDetailViewTablet) fromView.child;
            nextPageIndex = nestedFlipmag.getCurrentViewIndex();
            if (direction == Direction.NEXT && nextPageIndex < nestedFlipmag.getNumberOfPages() - 1) {
                nestedFlip = true;
                nextPageIndex++;
            } else if (direction == Direction.PREVIOUS && nextPageIndex > 0) {
                nestedFlip = true;
                nextPageIndex--;
            }

            if (nestedFlip) {
                // Draw the next page of the nested flipmag onto the neighbouring page right away
                int realNextPageIndex;
                switch (direction) {
                    case NEXT:
                        // On the last page a tagged placeholder view is appended so there is a
                        // container to flip onto.
                        realNextPageIndex = currentIndex + 1;
                        if (realNextPageIndex == flippableViews.size()) {
                            // Insert a placeholder page to flip onto
                            View fakeDetailView = new View(getContext());
                            fakeDetailView.setTag(fakeViewTag);
                            addFlippableView(-1, fakeDetailView);
                            insertedFakeObject = true;
                        }

                        renderer.getPage(currentIndex - 1).setAngle(0);
                        break;
                    case PREVIOUS: {
                        // On the first page previousIndex is -1 and clamps to 0; the placeholder
                        // inserted at 0 pushes currentIndex to 1, so position 0 becomes the
                        // placeholder to flip back onto.
                        int previousIndex = currentIndex - 1;
                        realNextPageIndex = Math.max(0, previousIndex);
                        if (previousIndex != realNextPageIndex) {
                            // Insert a placeholder page to flip onto
                            View fakeDetailView = new View(getContext());
                            fakeDetailView.setTag(fakeViewTag);
                            addFlippableView(0, fakeDetailView);
                            insertedFakeObject = true;
                        }

                        renderer.getPage(currentIndex).setAngle((float) Math.PI);
                        break;
                    }
                    default:
                        realNextPageIndex = currentIndex - 1;
                        break;
                }

                if (realNextPageIndex < flippableViews.size()) {
                    SinglePage targetPage = renderer.getPage(realNextPageIndex);
                    Canvas canvas;
                    // A pooled bitmap is drawn by the inner view at the target inner page, and the
                    // container's marks are cleared so the texture check does not overwrite it.
                    FlippingBitmap bitmap = ViewScreenshotCreator.instance.takeBitmap();
                    canvas = new Canvas(bitmap.bitmap);
                    nestedFlipmag.drawPage(canvas, nextPageIndex);
                    targetPage.setBitmap(bitmap);
                    flippableViews.get(realNextPageIndex).largeDirty = false;
                    flippableViews.get(realNextPageIndex).smallDirty = false;
                }
            }
        }

        if (!nestedFlip) {
            int targetIndex;

            switch (direction) {
                case NEXT:
                    targetIndex = currentIndex + 1;
                    break;
                case PREVIOUS:
                    targetIndex = currentIndex - 1;
                    break;
                default:
                    targetIndex = currentIndex - 1;
                    break;
            }

            SinglePage targetPage = renderer.getPage(targetIndex);

            // Only a FlipmagDetailViewTablet on the current page forces a fresh capture of an
            // in-range target before flipping.
            if (fromView.child instanceof FlipmagDetailViewTablet && targetIndex < flippableViews.size() && targetIndex >= 0) {
                FlippingContainer flippingContainer = flippableViews.get(targetIndex);

                // Placeholder pages can't be flipped onto
                if (flippingContainer.child.getTag() == fakeViewTag) {
                    // The tag is compared by identity with fakeViewTag, which every placeholder
                    // gets, so only placeholders match; the device gives haptic feedback and no
                    // flip starts.
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    return null;
                }

                targetPage.setBitmap(ViewScreenshotCreator.instance.capture(flippingContainer));
                flippingContainer.largeDirty = false;
                flippingContainer.smallDirty = false;
            }
        }
        // The base class starts the actual flip; the returned page may be null.
        SinglePage page = super.startFlipWithPage(direction, startPosX, startPosY, animated);

        // A placeholder added a page, so a texture check is queued to give it a texture.
        if (insertedFakeObject) {
            renderer.queueAction(new Runnable() {
                @Override
                public void run() {
                    scheduleTextureUpdate();
                }
            });
        }

        flipObservable.notifyObservers(FlipTransitionViews$Message.FLIP_STARTED, null);
        return page;
    }

    /**
     * Walks up the parents to the nearest FlippingContainer and returns its visible flag; a view
     * with no FlippingContainer above it counts as not visible.
     */
    public static boolean isInVisibleContainer(View v) {
        boolean visible = true;
        boolean foundFlippingView = false;
        while (!foundFlippingView) {
            if (v instanceof FlippingContainer) {
                foundFlippingView = true;
                visible = ((FlippingContainer) v).visible;
            } else {
                ViewParent parent = v.getParent();
                if (parent == null || !(parent instanceof View)) {
                    // reached end
                    visible = false;
                    break;
                } else {
                    v = (View) parent;
                }
            }
        }

        return visible;
    }

    /**
     * Returns a task that lifts the next page and lets it fall back, or null when called again
     * within hopDelayMs of the last hop or when the flip cannot start.
     */
    public final HopTask createHopTask(final float percentage, final int hopDelayMs) {
        HopTask task = null;
        lastEventTime = SystemClock.elapsedRealtime();

        long now = System.currentTimeMillis();
        if (now - lastHopTime >= hopDelayMs) {
            lastHopTime = now;

            int pageIdx = getCurrentViewIndex();
            // Both the current and the next page need textures before the flip starts, so missing
            // ones are captured here.
            if (renderer.getPage(pageIdx).empty) {
                renderer.getPage(pageIdx).setBitmap(loadBitmap(pageIdx));
            }
            if (renderer.getPage(pageIdx + 1).empty) {
                renderer.getPage(pageIdx + 1).setBitmap(loadBitmap(pageIdx + 1));
            }
            final SinglePage hopPage = startFlipWithPage(Direction.NEXT, 0, 0, false);

            if (hopPage != null) {
                hopPage.redrawPending = true;
                task = new HopTask(this) {
                    private final long startTime = System.currentTimeMillis();

                    @Override
                    public void run() {
                        // Lift the page by the given fraction of a flip and let it fall back
                        long elapsed = System.currentTimeMillis() - startTime;
                        // At the end, or with a non-positive delay, the page is set back to
                        // unflipped and the task cancels itself.
                        if (hopDelayMs <= 0 || elapsed >= hopDelayMs) {
                            hopPage.setAngle((float) Math.PI);
                            cancel();
                            return;
                        }
                        // The lift follows half a sine wave; with percentage 0.2, halfway through
                        // the angle is 0.8 pi and it returns to pi at the end.
                        float progress = elapsed / (float) hopDelayMs;
                        float lift = (float) Math.sin(progress * Math.PI) * percentage;
                        hopPage.setAngle((float) Math.PI * (1f - lift));
                    }
                };
                // Runs on the shared timer every 10 ms starting now, not on the UI thread.
                FlipboardManager.instance.sharedTimer.scheduleAtFixedRate(task, 0, 10);
            }
        }

        return task;
    }

    /**
     * Marks the view as zoomed out, sets a background, and makes the up to nine containers from
     * current - 4 to current + 4 visible with their animations cleared.
     */
    private void enterZoomedOut() {
        FlipboardManager.checkUIThread("FlipTransitionViews:enabledZoomedOut");
        zoomedOut = true;

        setBackgroundResource(R.color.topic_title_inverted_alt);

        // Show the surrounding items of the 3x3 grid
        for (int i = 0; i < 9; i++) {
            // Grid cell i maps to offset i - 4 from the current page, so cell 4 is the current
            // page itself.
            int index = currentIndex + i - 4;
            if (index >= 0 && index <= flippableViews.size() - 1) {
                FlippingContainer child = flippableViews.get(index);
                child.setVisible(true);
                child.clearAnimation();
            }
        }
    }

    /**
     * Zooms into the grid cell at the given offset from the current page: pages are set flipped
     * before it and unflipped from it on, the chosen page animates back to full size and the
     * others slide off screen above or below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void zoomToIndex(int selection) {
        FlipboardManager.checkUIThread("FlipTransitionViews:enabledZoomedOut");
        zoomedOut = false;
        zoomScale = 1.0f;

        // Fall back to the center item if the selection is out of range
        selection = currentIndex + selection > flippableViews.size() - 1 || currentIndex + selection < 0 ? 0 : selection;
        // An out-of-range offset falls back to 0, for example offset -3 on page 1 selects page 1.
        int newIndex = currentIndex + selection;

        for (int i = 0; i < 9; i++) {
            int idx = currentIndex + i - 4;
            if (idx >= 0 && idx <= flippableViews.size() - 1) {
                // Pages before the new current page are flipped over at 0 and the rest are
                // unflipped at pi.
                float angle = idx < newIndex ? 0 : (float) Math.PI;
                renderer.getPage(idx).setAngle(angle);

                FlippingContainer child = flippableViews.get(idx);
                if (idx != newIndex) {
                    AndroidUtil.applyFlippingStateAtIndex(child, true, idx - newIndex);

                    // Move the other items off screen above or below
                    int translationY = idx < newIndex ? -getHeight() : getHeight();
                    // Pages before the chosen one slide up by the view's height and later ones
                    // slide down; visibility is refreshed when each animation ends.
                    ViewPropertyAnimator animator = child.animate().x(0).y(translationY).scaleX(1f).scaleY(1f).setInterpolator(ZOOM_INTERPOLATOR).setDuration(700).withLayer();
                    animator.withEndAction(new Runnable() {
                        public void run() {
                            refreshVisibility();
                        }
                    });
                } else {
                    child.animate().x(0).y(0).scaleX(1f).scaleY(1f).setInterpolator(ZOOM_INTERPOLATOR).setDuration(700).withLayer();
                }
            }
        }

        // Clears the background once the 700 ms animations have finished.
        FlipboardManager.instance.postDelayedOnMainThread(700, new Runnable() {
            @Override
            public void run() {
                setBackgroundDrawable(null);
            }
        });

        // currentIndex changes only after the loop, because the loop still needs the old centre of
        // the grid.
        currentIndex = newIndex;
    }

    /**
     * Back is consumed only while zoomed out, zooming into the centre page.
     */
    @Override
    public boolean onBackPressed() {
        if (zoomedOut) {
            zoomToIndex(0);
            return true;
        }

        return false;
    }

    /**
     * On multitouch devices the scale detector sees every event and a running pinch consumes it;
     * in grid mode a tap selects a cell; anything not handled goes to the base dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (hasMultitouch) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                flippedOver = false;
            }
            scaleGestureDetector.onTouchEvent(event);

            if (!scaleGestureDetector.isInProgress()) {
                if (zoomedOut && !flippedOver) {
                    // With width 900 and height 1500, a tap at x 800, y 200 lands in column 2, row
                    // 0, giving offset 2 + 0 - 4 = -2, the page two before the current one.
                    float x = event.getX();
                    float y = event.getY();

                    // Select the touched cell of the 3x3 grid, relative to the center one
                    zoomToIndex((int) ((x * 3) / getWidth()) + ((int) ((y * 3) / getHeight()) * 3) - 4);
                    flippedOver = true;
                    handled = true;
                }
            } else {
                handled = true;
            }
        }

        if (!handled) {
            handled = super.dispatchTouchEvent(event);
        }

        return handled;
    }

    /**
     * Shrinks the pages by the pinch: scale factor 0.9 gives zoomDelta 0.114 and moves zoomScale
     * from 1 to 0.886, then places each of the nine cells for that scale.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        zoomDelta = 1f - detector.getScaleFactor();
        zoomDelta = (float) (zoomDelta * 1.14);
        zoomScale = zoomScale - zoomDelta;
        zoomScale = JavaUtil.clamp(zoomScale, 0f, 1f);

        float hspace = getWidth() / 3;
        float vspace = getHeight() / 3;

        for (int i = 0; i < 9; i++) {
            int idx = currentIndex + i - 4;
            if (idx >= 0 && idx <= flippableViews.size() - 1) {
                FlippingContainer child = flippableViews.get(idx);

                // The current page scales from 1 at zoomScale 1 down to 0.31666666 at 0, for
                // example 0.658 at 0.5; all other pages already sit at 0.31666666.
                if (idx == currentIndex) {
                    child.setScaleX(zoomScale * 0.68333334f + 0.31666666f);
                    child.setScaleY(zoomScale * 0.68333334f + 0.31666666f);
                } else {
                    child.setScaleX(0.31666666f);
                    child.setScaleY(0.31666666f);
                }

                // Move items to meet the top / bottom of the screen
                float destY = i < 4 ? -getHeight() : i == 4 ? 0 : getHeight();

                // Cell i sits in row i / 3 and column i % 3; views scale about their centre, so
                // subtracting half the view and adding half a cell centres the shrunk view in its
                // cell: with width 900, column 0 gives x = -300.
                int vi = i / 3;
                float gridCellX = ((i % 3) * (getWidth() / 3f));
                float gridCellY = ((vi * (getHeight() / 3f)));

                float scaleX = gridCellX - getWidth() / 2 + hspace / 2;
                float scaleY = gridCellY - getHeight() / 2 + vspace / 2;

                // x goes straight to the grid column, while y moves between the grid row at
                // zoomScale 0 and the off-screen or centre position at zoomScale 1.
                child.setX(scaleX);
                child.setY(scaleY + (destY - scaleY) * zoomScale);
            }
        }

        return true;
    }

    /**
     * The first pinch enters grid mode and passes an ACTION_CANCEL through the base dispatch so
     * children drop any touch in progress.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (!zoomedOut) {
            enterZoomedOut();

            // Cancel the touch that is going on in the children
            MotionEvent cancelEvent = MotionEvent.obtain(0L, System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
            super.dispatchTouchEvent(cancelEvent);
        }

        return true;
    }

    /**
     * Settles into the grid if the last step was still pinching in by at least 0.01, or was nearly
     * still with zoomScale below 0.5; otherwise zooms back into the centre page.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // In grid mode the activity gets this view as its back listener, so back zooms in again.
        if (zoomDelta >= 0.01 || (zoomDelta > -0.01 && zoomScale < 0.5)) {
            FlipboardManager.checkUIThread("FlipTransitionViews:enabledZoomedOut");
            if (!zoomedOut) {
                enterZoomedOut();
            }

            float hspace = getWidth() / 3;
            float vspace = getHeight() / 3;
            for (int i = 0; i < 9; i++) {
                int idx = currentIndex + i - 4;
                if (idx >= 0 && idx <= flippableViews.size() - 1) {
                    FlippingContainer child = flippableViews.get(idx);

                    // Move items into their cell of the 3x3 grid
                    int vi = i / 3;
                    // The same centring as in onScale, with every cell at 0.31666666; only cells
                    // other than the centre refresh visibility when their animation ends.
                    float destX = ((i % 3) * (getWidth() / 3f)) - getWidth() / 2 + hspace / 2;
                    float destY = ((vi * (getHeight() / 3f))) - getHeight() / 2 + vspace / 2;

                    ViewPropertyAnimator animator = child.animate().x(destX).y(destY).scaleX(0.31666666f).scaleY(0.31666666f).setInterpolator(ZOOM_INTERPOLATOR).withLayer();
                    animator.setDuration(700);
                    if (i != 4) {
                        animator.withEndAction(new Runnable() {

                            @Override
                            public void run() {
                                refreshVisibility();
                            }
                        });
                    }
                }
            }
            ((FlipboardActivity) getContext()).registerOnBackPressedListener(this);
        } else {
            zoomToIndex(0);
        }

        flippedOver = true;
    }

    @Override
    public final void logState() {
        super.logState();

        int i = 0;
        for (FlippingContainer flippedView : flippableViews) {
            Log mainLog = Log.mainLog;
            Object[] logArgs = {i, flippedView.visible, flippedView};
            i++;
        }
    }

    /**
     * Counters and timing of a single texture check run
     */
    private class TextureStats {
        /**
         * Start time of the current run; checkPageTexture measures the ages of dirty and
         * invalidated marks against it.
         */
        long size;
        /**
         * Deadline of the run, 12 ms after size.
         */
        long peakSize;
        /**
         * Set once the deadline has passed; after that the remaining pages are deferred as reuses.
         */
        boolean dirty;
        /**
         * New textures captured for empty pages.
         */
        int count;
        /**
         * Textures recaptured for dirty populated pages.
         */
        int peakCount;
        /**
         * Dirty populated pages skipped because they changed too recently.
         */
        int hits;
        /**
         * Of those skipped pages, the ones that were also invalidated too recently.
         */
        int misses;
        /**
         * Pages deferred by the deadline, a running flip or animation, a failed capture, or marks
         * that are too recent.
         */
        int reuses;
        /**
         * Pages outside the kept range marked for eviction in this run.
         */
        int evictions;
    }

    /**
     * Timer task that briefly lifts the next page
     */
    public abstract static class HopTask extends TimerTask {
        volatile boolean cancelled;
        final FlipTransitionViews views;

        public HopTask(FlipTransitionViews views) {
            this.views = views;
        }

        public void requestCancel() {
            cancelled = true;
        }
    }
}
