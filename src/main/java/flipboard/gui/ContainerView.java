/*
 * Works out a vertical or page offset for any view by walking up its parents to the nearest
 * ContainerView, which answers through getChildOffset. By default that ContainerView reports its
 * own page offset, which repeats the walk from itself, so without overrides the chain ends at the
 * root and yields 0. A container whose window is not visible reports Integer.MIN_VALUE instead. It
 * also sizes every child to exactly its own size minus padding.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public abstract class ContainerView extends FrameLayout {
    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Recurses upward one parent at a time; a view with no View parent, such as the root, gives 0.
     */
    public static int getOffset(View view) {
        ViewParent parent = view.getParent();
        if ((parent instanceof ContainerView))
            return ((ContainerView) parent).getChildOffset(view);
        if ((parent instanceof View))
            return getOffset((View) parent);
        return 0;
    }

    /**
     * Subclasses can override this to add a child's position; by default every child shares the
     * container's page offset.
     */
    public int getChildOffset(View view) {
        return getPageOffset();
    }

    public int getPageOffset() {
        // A window visibility other than 0 (View.VISIBLE) returns Integer.MIN_VALUE, so callers
        // can tell an off-screen container from a real offset.
        if (getWindowVisibility() != 0)
            return -2147483648;
        return getOffset(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Children get EXACTLY the parent size less padding, e.g. width 400 with 10 padding each
        // side gives 380, whatever their own layout params ask for.
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), View.MeasureSpec.EXACTLY);
        int childIndex = getChildCount();
        // Measures children from last to first, then lets FrameLayout measure itself with the
        // original specs.
        while (true) {
            childIndex--;
            if (childIndex < 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            getChildAt(childIndex).measure(childWidthSpec, childHeightSpec);
        }
    }
}
