/*
 * Shader factory that gives a ShapeDrawable a linear gradient scaled to its current size, running
 * straight up from the bottom edge to the top.
 */
package flipboard.gui.section;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class ItemDisplayUtil$BottomUpGradientShader extends ShapeDrawable.ShaderFactory {
    final int[] colors;
    final float x0;
    final float y0;
    final float x1;
    final float y1;

    ItemDisplayUtil$BottomUpGradientShader(int[] colors) {
        this.colors = colors;
        // The coordinates are fractions of the drawable's size: (0,1) is the bottom-left corner
        // and (0,0) the top-left, so the first color sits at the bottom.
        this.x0 = 0.0f;
        this.y0 = 1.0f;
        this.x1 = 0.0f;
        this.y1 = 0.0f;
    }

    @Override
    public final Shader resize(int width, int height) {
        // Null positions spread the colors evenly along the line, and CLAMP holds the end colors
        // past it. For a 200 by 100 drawable the line runs from (0,100) to (0,0).
        return new LinearGradient(((float) width) * this.x0, ((float) height) * this.y0, ((float) width) * this.x1, ((float) height) * this.y1, this.colors, null, Shader.TileMode.CLAMP);
    }
}
