/*
 * Lays out children in one horizontal row, showing only the leading children that fit whole within
 * the width the parent offers. The first child that would overflow, and every child after it, is
 * left out of layout. onMeasure stores how many fit and their total width in fields that onLayout
 * then reads, so layout depends on the measure pass before it.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.util.AndroidUtil;

public class AtomicFitListView extends ViewGroup {
	/**
	 * Number of leading children that fit; set by onMeasure, it bounds the loop in onLayout.
	 */
	protected int visibleCount = 0;
	/**
	 * Summed margins and widths of the fitting children, without padding.
	 */
	protected int rowWidth = 0;

	public AtomicFitListView(Context context) {
		super(context);
	}
	
	public AtomicFitListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int computedRowWidth = 0;
		int curMeasuredMaxHeight = 0;
		int specRowWidth = MeasureSpec.getSize(widthMeasureSpec);
		visibleCount = getChildCount();
		if (visibleCount > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Passing computedRowWidth as the used width offers each child only what the
				// earlier children left over.
				measureChildWithMargins(child, widthMeasureSpec, computedRowWidth, heightMeasureSpec, 0);
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				computedRowWidth += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
				// Example with no padding or margins and width 100: children of 40, 40 and 40 sum
				// to 120 at i = 2, so visibleCount becomes 2 and rowWidth 80.
				if (computedRowWidth + getPaddingLeft() + getPaddingRight() > specRowWidth) {
					// exceeded our max width, do not count this child in the total visibleCount, deduct its width
					visibleCount = i;
					computedRowWidth -= lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
					break;
				}
				// Height only counts children that fit, because an overflowing child breaks out
				// before this line.
				curMeasuredMaxHeight = Math.max(curMeasuredMaxHeight, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin);
			}
		}
		rowWidth = computedRowWidth;
		// The reported width is the fitting row plus padding, so it can be narrower than the width
		// offered.
		computedRowWidth += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(computedRowWidth, curMeasuredMaxHeight + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int xPos = getPaddingLeft();
		int yPos = getPaddingTop();
		// Children still go left to right in index order; in RTL only the start moves, so width
		// 100 and rowWidth 80 start at x 20.
		if (AndroidUtil.isRtlLocale()) {
			// right-to-left: align the row with the right edge
			xPos = getWidth() - getPaddingRight() - rowWidth;
		}
		for (int i = 0; i < visibleCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			child.layout(xPos + lp.leftMargin, yPos + lp.topMargin, xPos + lp.leftMargin + child.getMeasuredWidth(), yPos + lp.topMargin + child.getMeasuredHeight());
			xPos += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
		}
	}
}
