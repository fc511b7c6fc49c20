/*
 * Places the indicator at the bottom-left and prompts to flip to load more. Once the page angle
 * drops below loadMoreThreshold it turns the indicator to 180 degrees and shows a release prompt.
 */
package flipboard.gui.flipping;

import flipboard.app.R;

public class TextPageLoadMore extends TextPage {
    public static float loadMoreThreshold = 2.1415927f;

    public TextPageLoadMore(FlipTransitionBase h, OpenGLTransitionRenderer r) {
        super(h, r);
        setText(h.getContext().getString(R.string.flip_to_load_more));
    }

    @Override
    protected final void updateTexCoords() {
        super.updateTexCoords();
        // The indicator's bottom edge sits one padding above the page bottom, and its left edge
        // sits one padding from the left side.
        float bottomY = height / -2f;
        offsetY2 = bottomY + padding + pageHeight/2;
        offsetX2 = sourceWidth / -2 + padding + pageWidth/2;
    }

    @Override
    protected final void onAngleChanged(float angle) {
        super.onAngleChanged(angle);
        // Acts only while active and only when the target changes, so repeated calls within one
        // range leave the text and timestamp alone. Resetting lastUpdateTime starts the animation
        // from now.
        if (active) {
            if (angle < loadMoreThreshold) {
                if (targetAngle2 != 180f) {
                    targetAngle2 = 180.f;
                    setText(renderer.surfaceView.getContext().getString(R.string.release_to_load_more));
                    lastUpdateTime = System.currentTimeMillis();
                }
            } else {
                if (targetAngle2 != 0f) {
                    targetAngle2 = 0f;
                    setText(renderer.surfaceView.getContext().getString(R.string.flip_to_load_more));
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
        }

    }
}
