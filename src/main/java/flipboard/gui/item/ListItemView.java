package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of the status items that refer to an item, one row per status.
 */
public class ListItemView extends ViewGroup implements ItemView {
    private OnClickListener clickListener;

    /**
     * Distance between items. This adapts dynamically to the space left in the container.
     */
    int spacing;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        for (FeedItem ref : item.referredByItems) {
            ListItemView$ListItemRow row = (ListItemView$ListItemRow) View.inflate(getContext(), R.layout.list_item_row, null);
            if (clickListener != null) {
                row.setOnClickListener(clickListener);
            }
            FeedItem status = ref.getOriginal();
            if ((status.getStrippedText() == null || status.getStrippedText().length() == 0)
                    && (status.getStrippedExcerptText() == null || status.getStrippedExcerptText().length() == 0)) {
                // Some items seem to be invalid. Don't show them.
                Log.mainLog.warn("Got invalid status item from server: %s in feed %s", ref.id, section.tocSection.remoteid);
            } else {
                row.bind(section, status);
                addView(row);
            }
        }
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int paddingV = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        int w = width - getPaddingLeft() - getPaddingRight();
        int h = height - getPaddingTop() - getPaddingBottom();

        // Each row may take at most twice its even share of the height
        int maxItemHeight = 2 * height / Math.max(1, getChildCount());

        // First pass: try to fit all stories in the container of max height maxItemHeight
        List<ListItemView$ListItemRow> rows = new ArrayList<ListItemView$ListItemRow>();
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ListItemView$ListItemRow child = (ListItemView$ListItemRow) getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxItemHeight, MeasureSpec.AT_MOST));
            contentHeight += child.getMeasuredHeight();
            if (i > 0) {
                contentHeight += paddingV;
            }
            rows.add(child);
        }

        // If it doesn't fit, subtract the required number of lines from the items that are currently taking up
        // the most number of lines.
        if (contentHeight > h) {
            int linesToRemove;
            Collections.sort(rows);
            linesToRemove = (int) Math.ceil((float) (contentHeight - h) / rows.get(0).textView.getLineHeight());
            while (linesToRemove > 0) {
                int currMaxLineCount = rows.get(0).getLineCount();
                if (currMaxLineCount <= 1) {
                    break;
                }
                for (int i = 0; i < rows.size(); i++) {
                    if (linesToRemove > 0 && rows.get(i).getLineCount() == currMaxLineCount) {
                        rows.get(i).setLineCount(currMaxLineCount - 1);
                        linesToRemove--;
                    } else {
                        break;
                    }
                }
            }

            // Second pass - now that we've reduced the number of lines, we need to measure again
            for (int i = 0; i < getChildCount(); i++) {
                ListItemView$ListItemRow child = (ListItemView$ListItemRow) getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(Math.min(maxItemHeight, h), MeasureSpec.AT_MOST));
                h = Math.max(0, h - child.getMeasuredHeight() - paddingV);
            }
        } else {
            h -= contentHeight;
        }

        // Now that we know the child sizes, calculate the child spacing
        if (h > paddingV) {
            spacing = h / (getChildCount() + 1);
            spacing = Math.min(spacing, paddingV * 3);
        } else {
            spacing = 0;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Start at the top and lay out the rows with the calculated visible line count and vertical spacing
        int paddingV = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        int h = getPaddingTop();
        h += spacing;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), h,
                    getPaddingLeft() + child.getMeasuredWidth(),
                    h + child.getMeasuredHeight());
            h += child.getMeasuredHeight() + paddingV + spacing;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setOnClickListener(l);
        }
    }
}
