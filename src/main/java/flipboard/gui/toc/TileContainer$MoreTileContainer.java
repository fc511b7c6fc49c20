/*
 * Wraps a single MoreTile in a frame so it can sit in a DynamicGridLayout as a drag candidate that
 * offers no drag view and never swaps. When the drag state becomes editing, it starts an
 * FLAnimation.Scale toward 0.97, and toward 1.0 for any other state. onDraw applies the current
 * scale around the centre, and setCount forwards to the inner tile.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.util.FLAnimation;


public class TileContainer$MoreTileContainer extends FrameLayout implements DynamicGridLayout.DragCandidate, FLAnimation.Scaleable {
    DynamicGridLayout.State state = DynamicGridLayout.State.normal;
    private float scale = 1.0f;
    private TileContainer$MoreTileContainer$MoreTile moreTile;

    public TileContainer$MoreTileContainer(Context context) {
        super(context);
        moreTile = new TileContainer$MoreTileContainer$MoreTile(this, context);
        addView(moreTile);
        // FrameLayout skips onDraw by default; this lets onDraw run so the scale set through
        // setScale is applied.
        setWillNotDraw(false);
    }

    @Override
    public float getScale() {
        return this.scale;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    public final void setDragState(DynamicGridLayout.State newState, boolean animated) {
        // Repeating the current state does nothing, so no second animation starts.
        if (this.state != newState) {
            this.state = newState;
            switch (newState) {
                case editing:
                    // The duration argument is 350 when animated and 0 otherwise.
                    new FLAnimation.Scale(this, 0.97F, animated ? 350 : 0);
                    break;
                default:
                    new FLAnimation.Scale(this, 1.0F, animated ? 350 : 0);
                    break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(this.scale != 1.0F) {
            canvas.scale(this.scale, this.scale, this.getWidth() / 2, this.getHeight() / 2);
        }
        super.onDraw(canvas);
    }

    public void setCount(int count) {
        moreTile.setCount(count);
    }

    @Override
    public final View getDragView(boolean firstView) {
        return null;
    }

    @Override
    public final boolean canSwap() {
        return false;
    }
}
