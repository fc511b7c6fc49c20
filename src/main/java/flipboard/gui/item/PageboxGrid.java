/*
 * Shows a sidebar group as a titled grid of cells, each with an image, a title and an optional
 * sponsored label. setPagebox inflates one cell per group item and tags it with that item.
 * onMeasure then picks column and row counts from the minimum cell size and measures cells row by
 * row until no further full row fits. onLayout places cells left to right, wrapping after each
 * full row. onMeasure reads group and hints, so setPagebox must run before the first measure.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

public class PageboxGrid extends ViewGroup implements PageboxView {
    /**
     * Holds the cells in the order they were added, which is the grid order used by onMeasure and
     * onLayout.
     */
    List<View> cells = new ArrayList<View>(10);
    private final int minCellWidth;
    private int minCellHeight;
    private final int gap;
    private FLLabelTextView titleView;
    private View moreView;
    FeedItem item;
    SidebarGroup group;
    private SidebarGroup$RenderHints hints;
    private int columns;

    public PageboxGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        minCellWidth = getResources().getDimensionPixelSize(R.dimen.pagebox_grid_min_cell_width);
        minCellHeight = getResources().getDimensionPixelSize(R.dimen.pagebox_grid_min_cell_height);
        gap = getResources().getDimensionPixelSize(R.dimen.pagebox_grid_gap);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        moreView = findViewById(R.id.more);
        titleView = (FLLabelTextView) findViewById(R.id.title);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setPagebox(SidebarGroup sidebar) {
        this.group = sidebar;
        hints = this.group.getPageboxHints();
        titleView.setText(this.group.title);
        for (FeedItem item : group.items) {
            item.sidebarType = "pageboxGrid";

            View child = View.inflate(getContext(), R.layout.pagebox_grid_cell, null);
            FLStaticTextView text = (FLStaticTextView) child.findViewById(R.id.title);
            FLImageView image = (FLImageView) child.findViewById(R.id.icon);
            text.setText(item.title);
            image.setImage(item.getCoverImage());
            child.setTag(item);
            if (item.sponsored) {
                child.findViewById(R.id.sponsored_label).setVisibility(VISIBLE);
            }
            cells.add(child);
            addView(child);
        }

        // Image URLs are requested for the whole group only after every cell exists, reporting to
        // an observer bound to this grid.
        group.loadImageUrls(new PageboxGrid$RecentImagesObserver(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = width - getPaddingLeft() - getPaddingRight();
        int h = height - getPaddingTop() - getPaddingBottom();
        // The more bar is measured only when there is a title or the hints force it. Otherwise it
        // keeps zero height and onLayout skips it.
        if ((group.title != null && group.title.length() > 0) || hints.alwaysShowMore) {
            moreView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            h -= moreView.getMeasuredHeight() + gap;
        }

        // Example: w 500, a minimum cell width of 150 and gap 10 give 3 columns of (500 - 20) / 3
        // = 160 px. Both counts are clamped to at least one.
        columns = Math.max(1, w / (minCellWidth + gap));
        int rows = Math.max(1, h / (minCellHeight + gap));
        int cellWidth = (w - (columns - 1) * gap) / columns;
        int cellHeight = (h - (rows - 1) * gap) / rows;
        int specW = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int specH = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        int i = 0;
        boolean onlyDivider = false;
        // Cells are measured one row at a time. After each full row, its height and gap are taken
        // off h, and measuring stops once less than a cell height remains. Example: h 330 with
        // three 103 px rows leaves 220, then 107, then -6, so 9 cells are measured.
        while (i < cells.size() && !onlyDivider) {
            cells.get(i).measure(specW, specH);
            i++;
            if ((i % columns) == 0) {
                h -= cellHeight + gap;
                if (h < cellHeight) {
                    onlyDivider = true;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int y) {
        int x = getPaddingLeft();
        int row = 0;
        y = getPaddingTop();
        if (moreView.getMeasuredHeight() != 0) {
            moreView.layout(x, y, x + moreView.getMeasuredWidth(), y + moreView.getMeasuredHeight());
            y = y + moreView.getMeasuredHeight();
        }
        for (View cell : cells) {
            cell.layout(x, y, x + cell.getMeasuredWidth(), y + cell.getMeasuredHeight());
            row++;
            // row counts the cells placed so far. Every columns-th cell returns x to the left edge
            // and moves y down by a row height and gap.
            if ((row % columns) == 0) {
                y = y + cell.getMeasuredHeight() + gap;
                x = getPaddingLeft();
            } else {
                x = x + cell.getMeasuredWidth() + gap;
            }
        }
    }
}
