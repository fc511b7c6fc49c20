/*
 * An abstract ViewGroup whose children carry MarginLayoutParams, plus static helpers for stacking
 * measured children vertically. Null or GONE children are skipped by measuring and add zero
 * height, so optional views can be passed freely. layoutTopDown and layoutBottomUp place one
 * measured child against a top or bottom edge, position it horizontally between two hints, and
 * return the height it used including both margins, which a caller can add to or subtract from its
 * running edge.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public abstract class FLViewGroup extends ViewGroup {

    public FLViewGroup(Context context) {
        super(context);
    }

    public FLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewGroup(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params type fails this check, so ViewGroup converts it through
        // generateLayoutParams(LayoutParams) when the child is added; the helpers' casts rely on
        // this.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void measureChildWithMargins(View child, int parentWidthMeasureSpec,
            int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Null and GONE children are not measured at all.
        if (child != null && child.getVisibility() != View.GONE) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                    parentHeightMeasureSpec, heightUsed);
        }
    }

    public static int getMarginHeight(View child) {
        int height = 0;
        if (child != null && child.getVisibility() != View.GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Top margin 8, measured height 40 and bottom margin 12 give 60.
            height = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
        }
        return height;
    }

    public static int getTotalHeight(View... children) {
        int height = 0;
        for (View child : children) {
            height += getMarginHeight(child);
        }
        return height;
    }

    public static int layoutTopDown(View child, int top, int hintLeft, int hintRight, int gravity) {
        int height = 0;
        if (child != null && child.getVisibility() != View.GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int left = computeHorizontalPosition(lp, width, hintLeft, hintRight, gravity);
            // The child's top sits below the given edge by its top margin.
            int childTop = top + lp.topMargin;
            child.layout(left, childTop, left + width, childTop + childHeight);

            height += lp.topMargin + childHeight;
            height += lp.bottomMargin; // yes, even here we use positive margin to increase distance
        }
        return height;
    }

    public static int layoutBottomUp(View child, int bottom, int hintLeft, int hintRight) {
        int height = 0;
        if (child != null && child.getVisibility() != View.GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int left = computeHorizontalPosition(lp, width, hintLeft, hintRight, Gravity.CENTER_HORIZONTAL);
            int childBottom = bottom - lp.bottomMargin;
            // Placed with its bottom at the edge minus the bottom margin, always centered
            // horizontally; bottom 500, margin 10 and height 40 give 450 to 490.
            child.layout(left, childBottom - childHeight, left + width, childBottom);

            height += lp.topMargin + childHeight;
            height += lp.bottomMargin; // yes, even here we use positive margin to increase distance
        }
        return height;
    }

    private static int computeHorizontalPosition(MarginLayoutParams lp, int width, int hintLeft, int hintRight, int gravity) {
        int left;
        // Only the horizontal bits of gravity matter; anything besides LEFT or RIGHT centers.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.LEFT:
            left = hintLeft + lp.leftMargin;
            break;
        case Gravity.RIGHT:
            left = hintRight - lp.rightMargin - width;
            break;
        default: // center
            // Centers the child's margin box within the hints: hints 0 to 300, width 100, margins
            // 10 and 30 give 0 + (300 - 140) / 2 + 10 = 90.
            left = hintLeft + ((hintRight - hintLeft - lp.leftMargin - width - lp.rightMargin) / 2) + lp.leftMargin;
            break;
        }
        return left;
    }
}
