/*
 * Draws a row of page dots, with the selected dot in opaque white and the rest half-transparent.
 * The measured size comes only from the dot count, so a count of 0 collapses the view to 0x0. A
 * count change requests layout, while a selection change only redraws.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import flipboard.util.AndroidUtil;

public class PagerIndicatorStrip extends View {
    private final Paint paint;
    private final int spacing;
    private final int radius;
    private final int edgeSize;

    private int indicatorCount = 0;
    private int selectedIndex = 0;

    public PagerIndicatorStrip(Context context) {
        super(context);
        // Sizes are converted from dp once at construction.
        edgeSize = AndroidUtil.dpToPx(14.0F, context);
        spacing = AndroidUtil.dpToPx(8.0F, context);
        radius = AndroidUtil.dpToPx(3.0F, context);
        paint = new Paint();
        paint.setAntiAlias(true);
        // 0x80FFFFFF is white at alpha 128, the unselected dot colour.
        paint.setColor(0x80FFFFFF);
    }

    public void setIndicatorCount(int indicatorCount) {
        if (this.indicatorCount != indicatorCount) {
            this.indicatorCount = indicatorCount;
            // The width depends on the count, so a new count needs a layout pass as well as a
            // redraw.
            requestLayout();
            invalidate();
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the strip always takes its intrinsic size.
        if (indicatorCount == 0) {
            setMeasuredDimension(0, 0);
        } else {
            // For example, at radius 3, spacing 8 and edge 14, four dots give 24 + 24 = 48 wide
            // and 6 + 28 = 34 high.
            int width = 2 * radius * indicatorCount
                    + (indicatorCount - 1) * spacing;
            int height = 2 * radius + edgeSize + edgeSize;
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first centre sits one radius in, so the dot touches the left edge, and the row is
        // centred between the two edge margins.
        int x = radius;
        int y = edgeSize + radius;
        for (int i = 0; i < indicatorCount; i++) {
            // An out-of-range selectedIndex leaves every dot unselected.
            paint.setColor(selectedIndex == i ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            // Centres advance by one diameter plus the spacing.
            x += radius + spacing + radius;
        }
    }
}
