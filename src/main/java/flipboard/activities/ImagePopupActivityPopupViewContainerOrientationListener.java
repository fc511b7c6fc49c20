/*
 * Turns raw device orientation readings into a counter-rotation for the popup image, measured
 * relative to the rotation it started with. The container's activePointers list holds the last ten
 * computed rotations and acts as a debounce window. When all of those readings agree on a new
 * value, the rotation is adopted, the fit scale is recomputed for the new axes, and the popup is
 * reopened.
 */
package flipboard.activities;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.Iterator;

class ImagePopupActivityPopupViewContainerOrientationListener extends OrientationEventListener {
    final ImagePopupActivity$PopupViewContainer container;
    final int initialRotation;

    ImagePopupActivityPopupViewContainerOrientationListener(ImagePopupActivity$PopupViewContainer popupViewContainer, Context context, int initialRotation) {
        super(context);
        this.container = popupViewContainer;
        this.initialRotation = initialRotation;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        // Snaps to the nearest 90 degrees, negates, subtracts the start rotation and wraps into
        // -180..180. For example, orientation 268 with start 0 gives -270 % 360 = -270, then +360
        // = 90. ORIENTATION_UNKNOWN (-1) rounds to 0.
        int newRotation = (-(Math.round(orientation / 90.0F) * 90) - this.initialRotation) % 360;
        if (newRotation > 180) {
            newRotation -= 360;
        } else if (newRotation < -180) {
            newRotation += 360;
        }
        container.activePointers.add(Integer.valueOf(newRotation));
        // Caps the window at ten entries by dropping the oldest.
        if (container.activePointers.size() > 10) {
            container.activePointers.remove(0);
        }
        if (container.rotation != newRotation) {
            // Rotate only once all recent readings agree on the new rotation
            boolean stable = true;
            Integer expected = newRotation;
            Iterator<Integer> iterator = container.activePointers.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().equals(expected)) {
                    stable = false;
                    break;
                }
            }
            // With fewer than ten readings stored, only those must match, so the very first
            // reading can rotate the image at once.
            if (stable) {
                container.rotation = newRotation;
                // At 0 or 180 degrees: if aspectRatio × parent width is below the parent height,
                // the source width is fitted to the parent width; otherwise the source height is
                // fitted to the parent height. At ±90 degrees the axes swap, so the source width
                // is fitted to the parent height or the source height to the parent width.
                if (container.rotation % 180 == 0) {
                    if (container.aspectRatio * container.parentView.getWidth() < container.parentView.getHeight()) {
                        container.fitScale = ((float)container.parentView.getWidth() / container.sourceRect.width());
                    } else {
                        container.fitScale = ((float)container.parentView.getHeight() / container.sourceRect.height());
                    }
                } else if (container.aspectRatio * container.parentView.getHeight() < container.parentView.getWidth()) {
                    container.fitScale = ((float)container.parentView.getHeight() / container.sourceRect.width());
                } else {
                    container.fitScale = ((float)container.parentView.getWidth() / container.sourceRect.height());
                }
                container.open();
            }
        }
    }
}
