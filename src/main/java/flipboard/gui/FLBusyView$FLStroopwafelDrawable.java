/*
 * Draws a busy indicator as a circle outline with a filled pie wedge that starts at the top and
 * sweeps clockwise as the drawable level rises. The owning FLBusyView installs it as its progress
 * drawable, so ProgressBar drives the level from progress. A random minimum fraction keeps a
 * sliver visible even at level zero.
 */
package flipboard.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import flipboard.app.R;

class FLBusyView$FLStroopwafelDrawable extends ShapeDrawable {
    final FLBusyView view;
    private RectF bounds;
    private Paint strokePaint;
    private Paint fillPaint;
    private float minFraction;

    public FLBusyView$FLStroopwafelDrawable(FLBusyView paramFLBusyView) {
        this.view = paramFLBusyView;
        int i = paramFLBusyView.getContext().getResources().getColor(R.color.busy_indicator);
        this.strokePaint = new Paint(1);
        this.strokePaint.setColor(i);
        this.strokePaint.setStrokeWidth(4.0F);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint(1);
        this.fillPaint.setColor(i);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.bounds = new RectF();
        // Fixed per instance in the range [0.03, 0.12), so a wedge of roughly 11 to 43 degrees
        // shows at level 0.
        this.minFraction = ((float) (0.03D + 0.09D * Math.random()));
    }

    @Override
    public void draw(Canvas paramCanvas) {
        Rect localRect = paramCanvas.getClipBounds();
        // Diameter of the largest centered square in the clip, less 4, which matches the stroke
        // width so the outline is not clipped at the edges.
        float f1 = Math.min(localRect.width(), localRect.height()) - 4.0F;
        this.bounds.top = (localRect.height() / 2.0F - f1 / 2.0F);
        this.bounds.left = (localRect.width() / 2.0F - f1 / 2.0F);
        this.bounds.bottom = (f1 + this.bounds.top);
        this.bounds.right = (f1 + this.bounds.left);
        paramCanvas.drawOval(this.bounds, this.strokePaint);
        // Sweep is minFraction plus the level fraction scaled into what remains. For example,
        // minFraction 0.1 at level 5000 gives 0.1 + 0.5 * 0.9 = 0.55, a 198 degree wedge. Starting
        // at -90 puts the wedge at 12 o'clock, and useCenter true fills it as a pie slice.
        paramCanvas.drawArc(this.bounds, -90.0F, 360.0F * (this.minFraction + getLevel() / 10000.0F * (1.0F - this.minFraction)), true, this.fillPaint);
    }
}
