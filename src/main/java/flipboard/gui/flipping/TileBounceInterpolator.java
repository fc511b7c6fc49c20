/*
 * Eases from 0 to 1 quadratically over the first 70% of input, then dips to 0.85 at v = 0.85 and
 * returns to 1 at v = 1, giving a small bounce.
 */
package flipboard.gui.flipping;

import android.view.animation.Interpolator;

public class TileBounceInterpolator implements Interpolator {

    private final float splitPoint;
    private final float amplitude;

    public TileBounceInterpolator() {
        splitPoint = 0.7f;
        amplitude = (1f-splitPoint) / 2f;
    }

    @Override
    public float getInterpolation(float v) {
        float f;
        if (v < 0.7) {
            f = v/splitPoint;
            f *= f;
        } else {
            // With amplitude 0.15 this parabola equals 1 at v = 0.7, so it joins the first branch
            // without a jump.
            f = (float) (1f - amplitude + Math.pow(v - 1f + amplitude, 2) * (1f/amplitude));
        }

        return f;
    }
}
