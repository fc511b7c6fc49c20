/*
 * Records the size its parent offers as the viewport, then measures its children with no size
 * limit, so the content can grow taller or wider than the visible area. Other code can read that
 * visible size from viewportHeight and viewportWidth.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrollingLinearLayout extends LinearLayout {
    public int viewportHeight;
    public int viewportWidth;

    public ScrollingLinearLayout(Context context) {
        super(context);
    }

    public ScrollingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingLinearLayout(Context context, AttributeSet attrs, int default_style) {
        super(context, attrs, default_style);
    }

    @Override
    protected void onMeasure(int width_Spec, int height_Spec) {
        // Read before super.onMeasure so these fields hold the parent's offer rather than the size
        // of the content.
        viewportHeight = MeasureSpec.getSize(height_Spec);
        viewportWidth = MeasureSpec.getSize(width_Spec);
        // measure unconstrained so the content can grow past the viewport
        super.onMeasure(0, 0);
    }
}
