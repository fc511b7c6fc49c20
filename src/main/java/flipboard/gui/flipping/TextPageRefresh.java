/*
 * Places the indicator at the top-left with a pull-to-refresh prompt. When the page angle passes
 * refreshThreshold it turns the indicator to 180 degrees and shows a release prompt.
 */
package flipboard.gui.flipping;

import flipboard.app.R;

public class TextPageRefresh extends TextPage {
    public static float refreshThreshold = 1f;

    public TextPageRefresh(FlipTransitionBase h, OpenGLTransitionRenderer r) {
        super(h, r);
        setText(h.getContext().getString(R.string.pull_to_refresh));
    }

    @Override
    protected final void updateTexCoords() {
        super.updateTexCoords();
        // Puts the indicator's top edge one padding below the page top and its left edge one
        // padding from the left side.
        offsetY2 = height/2f - padding - pageHeight/2;
        offsetX2 = sourceWidth / -2 + padding + pageWidth/2;
    }

    @Override
    public final void setAngle(float angle) {
        super.setAngle(angle);
        // The target is compared first so that only a crossing of the threshold swaps the text and
        // resets the animation clock.
        if (angle > refreshThreshold) {
            if (targetAngle2 != 180f) {
                targetAngle2 = 180.f;
                setText(renderer.surfaceView.getContext().getString(R.string.release_to_refresh));
                lastUpdateTime = System.currentTimeMillis();
            }
        } else {
            if (targetAngle2 != 0f) {
                targetAngle2 = 0f;
                setText(renderer.surfaceView.getContext().getString(R.string.pull_to_refresh));
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    }
}
