/*
 * A LinearLayout that can cap its height at a maxHeight read from styled attributes, and that
 * records on each layout a box centered on the display, sized from the layout's right and bottom
 * edges. A maxHeight of 0, which is the default and also what the context-only constructor leaves,
 * keeps the standard measurement.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import flipboard.app.R;

public class FLLinearLayout extends LinearLayout {
    /**
     * Height cap in pixels from styleable index 0; zero or less turns the cap off.
     */
    private int maxHeight;
    private int x1;
    private int x2;
    private int y1;
    private int y2;

    public FLLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public FLLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FLLinearLayout(Context context) {
        super(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.FLLinearLayout);
        maxHeight = styleAttrs.getDimensionPixelSize(0, 0);
        styleAttrs.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every spec mode becomes AT_MOST with the cap; for example, EXACTLY 900 with a cap of 600
        // becomes AT_MOST 600, so even an exact parent height can be reduced.
        if (maxHeight > 0) {
            int heightSize = 0;
            switch (MeasureSpec.getMode(heightMeasureSpec)) {
                case MeasureSpec.UNSPECIFIED:
                    heightSize = maxHeight;
                    break;
                case MeasureSpec.AT_MOST:
                    heightSize = Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
                    break;
                case MeasureSpec.EXACTLY:
                    heightSize = Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
                    break;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: with a 1080 x 1920 display, r = 1000 and b = 1600, x1 is 40, x2 is 1040, y1 is
        // 160 and y2 is 1760.
        x1 = (metrics.widthPixels - r) / 2;
        x2 = metrics.widthPixels - x1;
        y1 = (metrics.heightPixels - b) / 2;
        y2 = metrics.heightPixels - y1;
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The getters return values from the latest onLayout, and zero before the first layout.
     */
    public int getX1() {
        return x1;
    }

    public int getX2() {
        return x2;
    }

    public int getY1() {
        return y1;
    }

    public int getY2() {
        return y2;
    }
}
