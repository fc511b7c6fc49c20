/*
 * Extends the library's drag-to-reorder grid so that a long press on an item starts a drag, and an
 * optional header view can fill the first row. The grid owns a single FLDynamicGridAdapter and
 * sends rendering, view types, drag permission, clicks and drops to a ViewAdapter callback. When a
 * header is set, the adapter puts numColumns placeholder objects at the front. Position 0 then
 * draws the header, the rest of that row draws invisible fillers sized to the header's height, and
 * positions passed to the callback are shifted back by numColumns. During a drag, the long-press
 * listener records the start, reorderItems tracks the hover slot and the drop listener reports
 * both and then resets them.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import flipboard.app.R;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class FLDynamicGridView extends DynamicGridView {
    public int numColumns;
    public FLDynamicGridAdapter adapter;
    private int horizontalSpacing;
    /**
     * Start position and item of the current drag, or INVALID_POSITION and null when no drag is in
     * progress.
     */
    int draggedPosition;
    Object draggedItem;
    /**
     * Slot the dragged item currently occupies, and the item just before that slot (null at the
     * first draggable slot).
     */
    int hoverPosition;
    Object hoverItem;
    /**
     * Must be set before items are shown, because the item click handler and getView call it
     * without a null check.
     */
    ViewAdapter viewAdapter;
    boolean dragEnabled;

    public FLDynamicGridView(Context context) {
        super(context);
        init(context, null);
    }

    public FLDynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FLDynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setSelector(R.drawable.dynamic_grid_selector);
        setDrawSelectorOnTop(true);
        setWobbleInEditMode(false);

        int defaultSpacing = getResources().getDimensionPixelSize(R.dimen.dynamic_grid_spacing);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FLDynamicGridView);
            // Styleable indices 0 to 3 are horizontal spacing, vertical spacing, column count
            // (default 3) and drag enabled (default false).
            horizontalSpacing = array.getDimensionPixelOffset(0, defaultSpacing);
            int verticalSpacing = array.getDimensionPixelOffset(1, defaultSpacing);
            numColumns = array.getInt(2, 3);
            dragEnabled = array.getBoolean(3, false);
            array.recycle();

            // Calls super directly because the overrides below return early when the value equals
            // the field, which has just been assigned.
            super.setHorizontalSpacing(horizontalSpacing);
            super.setVerticalSpacing(verticalSpacing);
            super.setNumColumns(numColumns);
        } else {
            horizontalSpacing = defaultSpacing;
            numColumns = 3;
            dragEnabled = false;
            super.setHorizontalSpacing(horizontalSpacing);
            super.setVerticalSpacing(defaultSpacing);
            super.setNumColumns(numColumns);
        }

        // The adapter is built only after numColumns is known, since its filler list and
        // placeholder count depend on it.
        adapter = new FLDynamicGridAdapter(this, context, numColumns);
        setAdapter(adapter);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewAdapter.onItemClick(adapter.getItem(position));
            }
        });

        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (dragEnabled && adapter.canReorder(position)) {
                    draggedPosition = position;
                    draggedItem = adapter.getItem(position);
                    hoverPosition = position;
                    // With no header the first draggable slot is 0; with a header it is
                    // numColumns. For example, with 3 columns and a header, a long press on
                    // position 5 sets hoverItem to the item at 4.
                    if (position == (FLDynamicGridAdapter.getHeaderView(adapter) == null ? 0 : numColumns)) {
                        hoverItem = null;
                    } else {
                        hoverItem = adapter.getItem(position - 1);
                    }

                    // enter edit mode so the pressed item can be dragged
                    if (mIsEditModeEnabled) {
                        // Stops parent scrolling containers from taking the gesture while the item
                        // is dragged.
                        requestDisallowInterceptTouchEvent(true);
                        if (DynamicGridView.isPostHoneycomb() && mWobbleInEditMode) {
                            FLDynamicGridView.this.startWobbleAnimation();
                        }
                        if (position != -1) {
                            FLDynamicGridView.this.startDragAtPosition(position);
                        }
                        mIsEditMode = true;
                    }
                    // Returning true consumes the long press so no item click follows; false
                    // leaves it to default handling.
                    return true;
                }
                return false;
            }
        });

        setOnDropListener(new OnDropListener() {
            @Override
            public void onActionDrop() {
                // Only drags that entered edit mode in the long-press handler are reported.
                if (mIsEditMode) {
                    mIsEditMode = false;
                    requestDisallowInterceptTouchEvent(false);
                    if (isPostHoneycomb() && mWobbleInEditMode) {
                        FLDynamicGridView.this.stopWobble(true);
                    }

                    if (viewAdapter != null) {
                        if (FLDynamicGridAdapter.getHeaderView(adapter) != null) {
                            // The placeholders are removed from both positions. For example, with
                            // 3 columns, a drag from 5 to 7 is reported as 2 to 4.
                            viewAdapter.onDrop(draggedPosition - numColumns, draggedItem, hoverPosition - numColumns, hoverItem);
                        } else {
                            viewAdapter.onDrop(draggedPosition, draggedItem, hoverPosition, hoverItem);
                        }
                    }

                    // The drag fields are cleared only after the callback has read them.
                    draggedPosition = AdapterView.INVALID_POSITION;
                    draggedItem = null;
                    hoverPosition = AdapterView.INVALID_POSITION;
                    hoverItem = null;
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int getColumnWidthSafe() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return getColumnWidth();
        } else {
            int totalSpacing = horizontalSpacing * (numColumns - 1);
            return (getMeasuredWidth() - totalSpacing) / numColumns;
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        if (numColumns != this.numColumns) {
            super.setNumColumns(numColumns);
            this.numColumns = numColumns;
            // The adapter is still null if this runs before init has finished.
            if (adapter != null) {
                adapter.setColumnCount(numColumns);
                adapter.notifyDataSetChanged();
                // Setting the same adapter again makes the grid rebuild its children with the new
                // column count.
                setAdapter(adapter);
            }
        }
    }

    @Override
    public int getLayoutDirection() {
        // Always reports left-to-right, so position 0 (the header) stays at the left and the
        // columns are never mirrored.
        return View.LAYOUT_DIRECTION_LTR;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing != this.horizontalSpacing) {
            super.setHorizontalSpacing(horizontalSpacing);
            this.horizontalSpacing = horizontalSpacing;
            if (adapter != null) {
                // Setting the adapter again makes the grid lay out its cells with the new spacing.
                setAdapter(adapter);
            }
        }
    }

    public void setViewAdapter(ViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    public void setHeaderView(View headerView) {
        // The old header's layout listener is removed so that only the current header drives the
        // filler heights.
        if (adapter.headerView != null) {
            adapter.headerView.removeOnLayoutChangeListener(adapter);
        }
        adapter.headerView = headerView;
        adapter.headerView.addOnLayoutChangeListener(adapter);
        if (adapter.items != null) {
            // Applies the stored list again so that placeholders are inserted for the new header.
            // If no items are set yet, the first setItems adds them.
            adapter.set(adapter.items);
        }
    }

    public void setItems(List<?> items) {
        adapter.set(items);
    }

    /**
     * The positions this callback receives count real items only, with header placeholders already
     * subtracted.
     */
    public interface ViewAdapter {
        public View getView(int position, Object item, View view);

        public int getViewTypeCount();

        public int getItemViewType(Object item);

        public boolean canDrag(Object item);

        public void onDrop(int oldPosition, Object oldItem, int newPosition, Object newItem);

        public void onItemClick(Object item);
    }

    public static class FLDynamicGridAdapter extends BaseDynamicGridAdapter implements View.OnLayoutChangeListener {
        final FLDynamicGridView grid;
        List<?> items;
        /**
         * Fillers that are currently attached to a window; FillerView adds and removes itself on
         * attach and detach.
         */
        List<View> fillerViews;
        View headerView;

        FLDynamicGridAdapter(FLDynamicGridView grid, Context context, int numColumns) {
            super(context, numColumns);
            this.grid = grid;
            this.fillerViews = new ArrayList<>(numColumns);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {
            // Each header layout change copies the header's height to every attached filler, so
            // the header row keeps one height.
            if (this.headerView != null) {
                for (View filler : fillerViews) {
                    syncFillerHeight(filler);
                }
            }
        }

        private void syncFillerHeight(View filler) {
            filler.setMinimumHeight(headerView.getHeight());
            // Below API 16 the layout is requested explicitly so that the new minimum height takes
            // effect.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                filler.requestLayout();
            }
        }

        @Override
        public final void set(List<?> items) {
            // Stores the caller's list without placeholders so that setHeaderView can apply it
            // again.
            this.items = items;
            super.set(items);
            if (this.headerView != null) {
                // the header takes the first row: pad it with placeholder items
                for (int i = 0; i < grid.numColumns; i++) {
                    // Each insert goes at index 0, so the numColumns placeholders end up before
                    // every real item.
                    super.add(0, new Object());
                }
            }
        }

        public static View getHeaderView(FLDynamicGridAdapter adapter) {
            return adapter.headerView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return this.headerView == null;
        }

        @Override
        public boolean isEnabled(int position) {
            // The header row (positions 0 to numColumns-1) is disabled, so it cannot be clicked or
            // selected.
            return this.headerView == null || position >= grid.numColumns;
        }

        @Override
        public final boolean canReorder(int position) {
            // Dragging needs an enabled position, a callback, and the callback's approval for that
            // item.
            return isEnabled(position) && this.grid.viewAdapter != null && this.grid.viewAdapter.canDrag(getItem(position));
        }

        @Override
        public final void reorderItems(int oldPosition, int newPosition) {
            super.reorderItems(oldPosition, newPosition);
            // Keeps the hover state in step with each swap, using the same first-slot rule as the
            // long-press handler.
            this.grid.hoverPosition = newPosition;
            if (newPosition == (FLDynamicGridView.FLDynamicGridAdapter.getHeaderView(this.grid.adapter) == null ? 0 : this.grid.numColumns)) {
                this.grid.hoverItem = null;
            } else {
                this.grid.hoverItem = this.grid.adapter.getItem(newPosition - 1);
            }
        }

        static class FillerView extends View {
            final FLDynamicGridAdapter adapter;

            public FillerView(FLDynamicGridAdapter adapter, Context context) {
                super(context);
                this.adapter = adapter;
                // Invisible, so it takes up its cell without drawing anything.
                setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                adapter.fillerViews.add(this);
            }

            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                adapter.fillerViews.remove(this);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // -2: header view, -3: empty cells beside the header
            if (this.headerView != null) {
                if (position == 0) {
                    return -2;
                }
                if (position < this.grid.numColumns) {
                    return -3;
                }
            }

            // Returns type 0 for every item until a callback is set.
            return grid.viewAdapter == null ? 0 : grid.viewAdapter.getItemViewType(getItem(position));
        }

        @Override
        public int getViewTypeCount() {
            // Two extra types cover the header and filler views on top of the callback's own
            // types.
            return 2 + (grid.viewAdapter == null ? 0 : grid.viewAdapter.getViewTypeCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case -3:
                    if (convertView == null) {
                        convertView = new FillerView(this, getContext());
                    }
                    // Height is synced on every bind, because the header may have changed since
                    // this view was last used.
                    syncFillerHeight(convertView);
                    return convertView;
                case -2:
                    // The header is given the grid's inner width so that it spans the whole first
                    // row over the filler cells.
                    int headerWidth = this.grid.getMeasuredWidth() - this.grid.getPaddingLeft() - this.grid.getPaddingRight();
                    // Keeps any height the header already declares, and otherwise wraps its
                    // content.
                    if (headerView.getLayoutParams() != null) {
                        headerView.setLayoutParams(
                                new AbsListView.LayoutParams(headerWidth, headerView.getLayoutParams().height,
                                        AbsListView.LayoutParams.WRAP_CONTENT));
                    } else {
                        headerView.setLayoutParams(
                                new AbsListView.LayoutParams(headerWidth, AbsListView.LayoutParams.WRAP_CONTENT,
                                        AbsListView.LayoutParams.WRAP_CONTENT));
                    }
                    return headerView;
                default:
                    int itemPosition = position;
                    if (headerView != null) {
                        // Subtracts the placeholder row, so the callback sees the item's index in
                        // the caller's list.
                        itemPosition -= this.grid.numColumns;
                    }
                    return grid.viewAdapter.getView(itemPosition, getItem(position), convertView);
            }
        }
    }
}
