/*
 * Colors a horizontal pixel band of the text differently by drawing the parent text view up to
 * three times under clip rectangles, changing the text color before each pass. highlightStart and
 * highlightEnd are x positions in pixels, not char indices, and they and the two colors are public
 * fields that are read on each draw.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Draws the text in the selected color between highlightStart and highlightEnd
 * and in the default color elsewhere.
 */
public class FLMultiColorTextView extends FLTextView {
    public int selectedColor;
    public int defaultColor;
    public int highlightStart;
    public int highlightEnd;

    public FLMultiColorTextView(Context context) {
        super(context);
    }

    public FLMultiColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLMultiColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A band inside the view draws default to the left, selected in the band and default to
        // the right; for example, width 300 and a band from 100 to 200 give three 100-pixel
        // strips. A zero-width band draws everything in the default color.
        if (highlightStart > 0 || highlightEnd < getWidth()) {
            if (highlightStart != highlightEnd) {
                canvas.save();
                setTextColor(defaultColor);
                canvas.clipRect(0, 0, highlightStart, getHeight());
                super.onDraw(canvas);
                canvas.restore();
                canvas.save();
                setTextColor(selectedColor);
                canvas.clipRect(highlightStart, 0, highlightEnd, getHeight());
                super.onDraw(canvas);
                canvas.restore();
                canvas.save();
                setTextColor(defaultColor);
                canvas.clipRect(highlightEnd, 0, getWidth(), getHeight());
                super.onDraw(canvas);
                canvas.restore();
            } else {
                setTextColor(defaultColor);
                super.onDraw(canvas);
            }
        } else if (highlightStart == 0 && highlightEnd == getWidth()) {
            setTextColor(selectedColor);
            super.onDraw(canvas);
        } else {
            setTextColor(defaultColor);
            super.onDraw(canvas);
        }
    }
}
