/*
 * Keeps overlay rectangles and their paints in two parallel lists. Adding a shape invalidates the
 * owning view so it redraws, and draw paints the shapes in insertion order, so later shapes cover
 * earlier ones.
 */
package flipboard.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Shapes drawn over an FLImageView's image (such as an ad's hotspots), in view coordinates.
 */
public class FLImageView$Overlay {
    private final FLImageView view;
    /**
     * Index i of rects pairs with index i of paints; only addOverlayShape adds, to both at once,
     * so the lists stay aligned.
     */
    private final List<RectF> rects = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();

    FLImageView$Overlay(FLImageView view) {
        this.view = view;
    }

    public void addOverlayShape(RectF rect, Paint paint) {
        rects.add(rect);
        paints.add(paint);
        view.invalidate();
    }

    void draw(Canvas canvas) {
        for (int i = 0; i < rects.size(); i++) {
            canvas.drawRect(rects.get(i), paints.get(i));
        }
    }
}
