/*
 * Draws a filled triangle with its base along the bottom edge and its tip at the top centre,
 * rotated about the view centre when rotation is set. The popover's root view sets the rotation
 * and fill colour during layout, before drawing.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * This class has a triangle shape, which is used for drawing the arrow.
 */
class FLPopoverWindow$TriangleView extends View {
    /**
     * Keeps default settings until setFillColor sets a fill style and a colour.
     */
    Paint p = new Paint();
    int rotation;
    final FLPopoverWindow popover;

    private FLPopoverWindow$TriangleView(FLPopoverWindow popover, Context context) {
        super(context);
        this.popover = popover;
    }

    public FLPopoverWindow$TriangleView(FLPopoverWindow popover, Context context, byte unused) {
        this(popover, context);
    }

    public final void setFillColor(int color) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // A non-zero rotation saves the canvas first, so the matching restore undoes only this
        // rotation.
        boolean rotated = rotation != 0;
        if (rotated) {
            // Rotate around center
            canvas.save();
            canvas.rotate(rotation, w / 2f, h / 2f);
        }
        Path triangle = new Path();
        triangle.moveTo(0, h);
        triangle.lineTo(w, h);
        triangle.lineTo(w/2, 0);
        triangle.close();
        canvas.drawPath(triangle, p);
        if (rotated) {
            canvas.restore();
        }

    }
}
