/*
 * Sizes every child to an equal grid cell and places the children row by row in child order,
 * animating any child that was present at the previous layout to its new cell. Each layout
 * increments changeCount, which DragManager compares against its snapshot of a page's child order
 * to decide when to re-capture. DragManager moves a dragged tile and a floating copy in the
 * container, reorders its snapshot as the tile's center crosses cells, and on release applies that
 * order back to the page with setGridOrder. captureLayout must run before any move so that the
 * snapshot, drag index and offsets exist.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContainerView;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays out its child views in an even grid pattern.  Supports animated transitions from one layout to another.
 */
public class DynamicGridLayout extends ContainerView {
    public static final Log log = Log.getLogger("test");

    /**
     * Implemented by tiles that take part in dragging; moveDragView only swaps into a cell whose
     * occupant implements this and returns true from canSwap.
     */
    public static interface DragCandidate {
        void setDragState(State state, boolean animate);

        boolean canSwap();

        View getDragView(boolean forInsertion);
    }

    /**
     * Implemented by a drag container that wants a callback after a drop has reordered a page.
     */
    public static interface DragContainer {
        void onGridChanged();
    }

    public enum State {
        normal,
        editing,
        dragging;
    }

    /**
     * Number of rows in the grid.
     */
    int rowCount = 3;

    /**
     * Number of columns in the grid.
     */
    int columnCount = 2;

    /**
     * Horizontal gap between columns, in pixels.
     */
    int columnGap = 5;

    /**
     * Vertical gap between rows, in pixels.
     */
    int rowGap = 5;

    /**
     * Each time the grid layout changes, the changeCount increments.  A cached layout snapshot may be compared to
     * the current changeCount, to determine if the snapshot is still valid.
     */
    int changeCount = 0;

    /**
     * The child views present at the last layout; these are animated to their new cells on the next layout.  It is
     * cleared and rebuilt every time the grid is laid out.
     */
    final Set<View> animatingChildren = new HashSet<View>();

    /**
     * If set, the first two cells of the top row of this grid are reserved for the Cover Story.
     */
    boolean coverStoryPage;

    /**
     * The area around each child view that may overhang its cell.
     */
    Rect itemOverhang;

    public DynamicGridLayout(Context context) {
        super(context);
        setClipChildren(false);
    }

    public DynamicGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        Resources res = context.getResources();
        Drawable ninePatch = res.getDrawable(R.drawable.shadow_center);
        int dropShadowSizeW = ninePatch.getIntrinsicWidth();
        int dropShadowSizeH = ninePatch.getIntrinsicHeight();
        // Left and top overhang are half the shadow drawable's intrinsic size plus 30 pixels;
        // right and bottom are a fixed 30 pixels.
        setItemOverhang(new Rect(dropShadowSizeW / 2 + 30, dropShadowSizeH / 2 + 30, 30, 30));
    }

    /**
     * Sets the number of rows and columns in this grid.
     */
    final public void setGridSize(int rowCount, int columnCount) {
        // Both counts are used as divisors in onMeasure, so they must be positive before the next
        // measure.
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    /**
     * Sets whether the top row of this grid is reserved for the Cover Story.
     */
    public void setIsCoverStoryPage(boolean isCoverStoryPage) {
        coverStoryPage = isCoverStoryPage;
    }

    /**
     * Set the area around child views that is allowed to overhang outside of a cell boundary.  This allows room for
     * drop shadows, etc.
     */
    public void setItemOverhang(Rect itemOverhang) {
        // A null overhang becomes the shared empty rect, so readers of itemOverhang never need a
        // null check.
        if (itemOverhang == null)
            itemOverhang = emptyRect;
        this.itemOverhang = itemOverhang;
    }

    protected static int getAnimationDuration() {
        return 350;
    }

    private static final Rect emptyRect = new Rect();

    /**
     * Obtains the bounds for an item at a given index.
     */
    static Rect getCellBounds(DynamicGridLayout layout, int itemIndex, Rect out) {
        // Whenever coverStoryPage is set, two cells are skipped, regardless of TV mode; with two
        // columns, index 1 becomes 3, which is column 1 of row 1.
        if (layout.coverStoryPage) {
            itemIndex += 2;
        }
        int col = itemIndex % layout.columnCount;
        int row = itemIndex / layout.columnCount;

        // Passing a reusable rect avoids an allocation; moveDragView does this for every candidate
        // it tests.
        if (out == null)
            out = new Rect();

        // Uses the cell size cached by the last onMeasure, so results are only meaningful after a
        // measure pass.
        out.left = layout.getPaddingLeft() + col * (layout.cellWidth + layout.columnGap);
        out.top = layout.getPaddingTop() + row * (layout.cellHeight + layout.rowGap);
        out.right = out.left + layout.cellWidth;
        out.bottom = out.top + layout.cellHeight;

        return out;
    }

    /**
     * Re-orders child views.  This does not initiate an animation.
     */
    public void setGridOrder(List<View> views) {
        // Overlay the views according to the supplied list.
        for (View child : views) {
            // Each bringToFront moves the child to the end of the child list, so after the loop
            // the listed views are last and in list order; the next onLayout then places them in
            // that cell order.
            child.bringToFront();
        }
    }

    /**
     * The width of each cell (horizontal slot), in pixels.
     */
    int cellWidth;

    /**
     * The height of each cell (vertical slot), in pixels.
     */
    int cellHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division drops any remainder; for a width of 500, padding of 10 on each side, 2
        // columns and a gap of 5, the cell width is (500 - 20 - 5) / 2 = 237.
        cellWidth = (width - getPaddingLeft() - getPaddingRight() - (columnCount - 1) * columnGap) / columnCount;
        cellHeight = (height - getPaddingTop() - getPaddingBottom() - (rowCount - 1) * rowGap) / rowCount;

        // Every child is forced to exactly one cell, whatever size it would like.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        int i = getChildCount();
        while (--i >= 0) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount <= 0)
            return;

        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;

        int i = 0;
        int y = getPaddingTop();

        for (int row = 0; i < childCount; row++) {
            int x = getPaddingLeft();
            int col = 0;

            // In TV mode, skip the first two tiles of the first row on cover story pages
            if (coverStoryPage && row == 0 && FlipboardApplication.instance.tvMode) {
                // Starts the first row at column 2, offset by two cell widths and two gaps.
                col = 2;
                x += 2 * (columnGap + cellWidth);
            }

            for (; i < childCount && col < columnCount; col++) {
                View child = getChildAt(i++);

                // Move the animating child, if possible
                if (animatingChildren.contains(child) && FlipTransitionViews.isInVisibleContainer(this)) {
                    // Only children present at the previous layout animate; a newly added child is
                    // placed directly, because it is not yet in animatingChildren.
                    AndroidUtil.animateToRect(child, new Rect(x, y, x + cellWidth, y + cellHeight), getAnimationDuration(), itemOverhang);
                }
                else {
                    child.layout(x, y, x + cellWidth, y + cellHeight);
                }

                x += cellWidth + columnGap;
            }

            y += cellHeight + rowGap;
        }

        // Marks any DragManager snapshot taken before this layout as stale.
        changeCount += 1;

        // Rebuild the list of animating children
        animatingChildren.clear();
        // Every current child is recorded, so its next layout will animate from where it now sits.
        for (int j = getChildCount(); --j >= 0; ) {
            View child = getChildAt(j);
            animatingChildren.add(child);
        }
    }

    @Override
    public void addView(View view, int position) {
        int childCount = getChildCount();
        // A negative position means append.
        if (position < 0)
            position = childCount;

        // Keeps a trailing more-tile last; with three children whose last is that tile, an append
        // at 3 is inserted at 2.
        if (position == childCount && childCount > 0) {
            View lastChild = getChildAt(childCount - 1);
            if (lastChild instanceof TileContainer$MoreTileContainer)
                position -= 1;
        }

        super.addView(view, position);
    }

    /**
     * Tracks a view being dragged over the grid pages and reorders the current grid as it moves.
     */
    public static class DragManager {
        /**
         * Touch position in page coordinates: the raw event position minus the page's offset
         * within the container.
         */
        int touchX;
        int touchY;
        /**
         * The page child being moved; its position in childViews decides the cell it will take.
         */
        View dragView;
        /**
         * A floating view that is a child of the container; it is laid out in container
         * coordinates and removed after the drop animation.
         */
        View targetView;
        int dragViewWidth;
        int dragViewHeight;
        /**
         * Distance from the drag view's top-left corner to the touch point, so the view keeps its
         * grip offset under the finger.
         */
        int grabOffsetX;
        int grabOffsetY;
        /**
         * Sum of left and top positions from the page up to, but not including, the container.
         */
        int parentOffsetX;
        int parentOffsetY;
        int dragIndex;
        List<View> childViews;
        /**
         * The page's changeCount when childViews was captured; a mismatch triggers a re-capture.
         */
        int snapshotVersion;
        ViewGroup container;
        List<DynamicGridLayout> pages;
        int pageIndex;
        State state;

        /**
         * A null state is treated as normal.
         */
        DragManager(ViewGroup container, List<DynamicGridLayout> pages, int pageIndex, State state) {
            this.container = container;
            this.pages = pages;
            this.pageIndex = pageIndex;
            if (state == null)
                state = State.normal;
            this.state = state;
        }

        /**
         * True while dragView is set; the up handler does not clear it.
         */
        public final boolean isDragging() {
            return dragView != null;
        }

        /**
         * Other actions, including cancel, fall through to default and do nothing; the method
         * always returns false.
         */
        public final boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();
                    touchX -= parentOffsetX;
                    touchY -= parentOffsetY;
                    if (dragView != null) {
                        // A layout since the snapshot may have moved children, so the order is
                        // re-read before cells are tested.
                        if (snapshotVersion != pages.get(pageIndex).changeCount)
                            captureLayout(false);
                        moveDragView(touchX - grabOffsetX, touchY - grabOffsetY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragView != null) {
                        DynamicGridLayout layout = pages.get(pageIndex);
                        if (snapshotVersion != layout.changeCount)
                            captureLayout(false);
                        // Final cell in page coordinates for dragView; target is the same cell
                        // shifted into container coordinates for the floating view.
                        Rect rect = DynamicGridLayout.getCellBounds(layout, dragIndex, null);
                        Rect target = new Rect(rect);
                        target.offset(parentOffsetX, parentOffsetY);
                        if (targetView instanceof DragCandidate)
                            ((DragCandidate) targetView).setDragState(State.editing, true);
                        // dragView is assumed to be a DragCandidate; the cast on the next line
                        // throws if it is not.
                        dragView.layout(rect.left, rect.top, rect.right, rect.bottom);
                        ((DragCandidate) dragView).setDragState(State.editing, false);
                        state = State.editing;
                        // When the floating view reaches the cell, dragView is made visible and
                        // the floating view is removed from the container 30 milliseconds later.
                        AndroidUtil.animateToRectWithCallback(targetView, target, DynamicGridLayout.getAnimationDuration(), layout.itemOverhang, new Runnable() {
                            @Override
                            public void run() {
                                dragView.setVisibility(View.VISIBLE);
                                FlipboardManager.instance.postDelayedOnMainThread(30L, new Runnable() {
                                    @Override
                                    public void run() {
                                        container.removeView(targetView);
                                    }
                                });
                            }
                        });
                        // Applies the dragged order to the page's children, which the next layout
                        // turns into cell positions.
                        layout.setGridOrder(childViews);
                        if (container instanceof DragContainer)
                            ((DragContainer) container).onGridChanged();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        /**
         * Grows rect to cover the floating view's current bounds plus the page overhang; calling
         * it before and after a move makes the dirty area span both positions, shadows included.
         */
        private void unionBounds(Rect rect) {
            View view = targetView;
            Rect overhang = pages.get(pageIndex).itemOverhang;
            int left = view.getLeft() - overhang.left;
            int top = view.getTop() - overhang.top;
            int right = view.getRight() + overhang.right;
            int bottom = view.getBottom();
            rect.union(left, top, right, overhang.bottom + bottom);
        }

        final void moveDragView(int x, int y) {
            DynamicGridLayout layout = pages.get(pageIndex);
            Rect dirty = new Rect();
            // Captures the old bounds before both views are relaid out.
            unionBounds(dirty);
            dragView.layout(x, y, x + dragViewWidth, y + dragViewHeight);
            targetView.layout(parentOffsetX + x, parentOffsetY + y, parentOffsetX + x + dragViewWidth, parentOffsetY + y + dragViewHeight);
            unionBounds(dirty);
            container.invalidate(dirty);
            // The center of the drag view, in page coordinates, chooses the cell.
            int centerX = x + dragViewWidth / 2;
            int centerY = y + dragViewHeight / 2;
            Rect cell = new Rect();

            // Find the drag candidate whose cell contains the center of the drag view
            int index = childViews.size();
            View view;
            // Scans the snapshot from the last index down, skipping views that are not
            // DragCandidates; if no candidate's cell holds the center, nothing is reordered.
            while (true) {
                if (--index < 0)
                    return;
                view = childViews.get(index);
                if (!(view instanceof DragCandidate))
                    continue;
                DynamicGridLayout.getCellBounds(layout, index, cell);
                if (cell.contains(centerX, centerY))
                    break;
            }

            // Moving dragView from dragIndex to index shifts the views in between by one; for
            // instance, from 1 to 4 the views at 2, 3 and 4 slide to 1, 2 and 3.
            if (index != dragIndex && ((DragCandidate) view).canSwap()) {
                int firstChanged = Math.min(index, dragIndex);
                childViews.remove(dragIndex);
                dragIndex = index;
                childViews.add(dragIndex, dragView);

                // Animate the shifted views into their new cells
                int position = childViews.size();
                // Re-animates every other view from the lowest changed index to the end to the
                // cell of its new position; views past the changed range are sent to the cells
                // they already occupy.
                while (--position >= firstChanged) {
                    View child = childViews.get(position);
                    if (child != dragView)
                        AndroidUtil.animateToRect(child, DynamicGridLayout.getCellBounds(layout, position, null), DynamicGridLayout.getAnimationDuration(), layout.itemOverhang);
                }
            }
        }

        final void captureLayout(boolean updateGrabOffset) {
            // With no current page, nothing is captured and the existing snapshot stays in use.
            if (pageIndex < 0) {
                Log.mainLog.warn("Trying to access page -1, skipping", new Object[0]);
                return;
            }
            DynamicGridLayout layout = pages.get(pageIndex);
            int childCount = layout.getChildCount();
            // Converts touch back to container coordinates before the offset is recomputed, so a
            // page change keeps the same finger point.
            touchX = touchX + parentOffsetX;
            touchY = touchY + parentOffsetY;
            parentOffsetY = 0;
            parentOffsetX = 0;
            // Walks parents from the page upward; the container must be an ancestor of the page
            // for the walk to end.
            for (View view = layout; view != container; view = (View) view.getParent()) {
                parentOffsetX = parentOffsetX + view.getLeft();
                parentOffsetY = parentOffsetY + view.getTop();
            }

            touchX = touchX - parentOffsetX;
            touchY = touchY - parentOffsetY;
            snapshotVersion = layout.changeCount;
            childViews = new ArrayList<View>(childCount);
            for (int i = 0; i < childCount; i++) {
                View child = layout.getChildAt(i);
                childViews.add(child);
                // The grab offset is only reset when updateGrabOffset is true; later captures keep
                // the original grip.
                if (child == dragView) {
                    if (updateGrabOffset) {
                        grabOffsetX = touchX - child.getLeft();
                        grabOffsetY = touchY - child.getTop();
                    }
                    dragIndex = i;
                }
            }
            // Sorting by top, then left, puts the snapshot into row-major cell order, matching the
            // indices used by getCellBounds.
            sortByPosition(childViews);
        }

        /**
         * Sets a state on every DragCandidate across all pages, giving the dragged view its own
         * state and all others the shared one, animated.
         */
        final void updateCandidateStates(State dragViewState, State otherState) {
            for (DynamicGridLayout layout : pages) {
                int i = layout.getChildCount();
                while (--i >= 0) {
                    View view = layout.getChildAt(i);
                    if (view instanceof DragCandidate) {
                        DragCandidate candidate = (DragCandidate) view;
                        if (view == dragView)
                            candidate.setDragState(dragViewState, true);
                        else
                            candidate.setDragState(otherState, true);
                    }
                }
            }
        }

        final void sortByPosition(List<View> list) {
            // Order by row, then by column
            Collections.sort(list, new Comparator<View>() {
                @Override
                public int compare(View v1, View v2) {
                    // A view higher up sorts first; views in the same row sort by left edge.
                    int rowDiff = v1.getTop() - v2.getTop();
                    if (rowDiff == 0) {
                        return v1.getLeft() - v2.getLeft();
                    } else {
                        return rowDiff;
                    }
                }
            });
        }
    }
}
