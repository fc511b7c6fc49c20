/*
 * Pinch-zoom handler for the popup image. Touch events feed a ScaleGestureDetector. During a
 * pinch, the image scale is multiplied by each step's factor and resisted beyond fit scale and
 * four times fit scale. The image is also translated so the point under the starting focus stays
 * under the fingers while following their drift. When the pinch ends, the scale snaps back into
 * range and the container settles the image in bounds.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.support.v4.view.ScaleGestureDetectorCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$ScaleTouchListener
        implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener
{
    private float focusX;
    private float focusY;
    private final ScaleGestureDetector scaleDetector;
    private float startScale;
    private float startTranslationX;
    private float startTranslationY;
    final ImagePopupActivity$PopupViewContainer container;

    ImagePopupActivity$PopupViewContainer$ScaleTouchListener(ImagePopupActivity$PopupViewContainer popupViewContainer)
    {
        this.container = popupViewContainer;
        this.scaleDetector = new ScaleGestureDetector(popupViewContainer.getContext(), this);
        // Quick scale is off, so a double-tap-and-drag does not zoom here; double taps are left to
        // the tap handler.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(this.scaleDetector, false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        this.scaleDetector.onTouchEvent(event);
        // Consumes the event only while a pinch is in progress.
        return this.scaleDetector.isInProgress();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float scaleX = this.container.imageView.getScaleX();
        float newScale = scaleX * detector.getScaleFactor();
        // The limits only resist further movement outward; a pinch back toward the allowed range
        // is applied in full.
        boolean overMax = newScale > getMaxScale() && newScale > scaleX;
        boolean underMin = newScale < this.container.fitScale && newScale < scaleX;
        // Damping keeps a fifth of the change, so a factor of 1.5 becomes 1.1.
        if (overMax || underMin) {
            // Dampen scaling beyond the limits
            newScale = ((detector.getScaleFactor() - 1.0F) / 5.0F + 1.0F) * scaleX;
        }
        this.container.imageView.setScaleX(newScale);
        this.container.imageView.setScaleY(newScale);
        // Offset of the starting focus from the container centre, measured relative to the image's
        // starting translation.
        float offsetX = this.focusX - this.container.getWidth() / 2 - this.startTranslationX;
        float offsetY = this.focusY - this.container.getHeight() / 2 - this.startTranslationY;
        // Shift that keeps the focus point fixed as the scale grows; with startScale 1, newScale 2
        // and offsetX 100 it is -(200 - 100) = -100.
        float scaleShiftX = -(newScale / this.startScale * offsetX - offsetX);
        float scaleShiftY = -(newScale / this.startScale * offsetY - offsetY);
        float translationX = scaleShiftX + (this.startTranslationX + (detector.getFocusX() - this.focusX));
        float translationY = scaleShiftY + (this.startTranslationY + (detector.getFocusY() - this.focusY));
        ImagePopupActivity$PopupViewContainer.panImageDamped(this.container, translationX, translationY);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        this.startTranslationX = this.container.imageView.getTranslationX();
        this.startTranslationY = this.container.imageView.getTranslationY();
        this.focusX = detector.getFocusX();
        this.focusY = detector.getFocusY();
        this.startScale = this.container.imageView.getScaleX();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        float scaleX = this.container.imageView.getScaleX();
        if (scaleX > getMaxScale())
        {
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.container.imageView, View.SCALE_X, new float[] { getMaxScale() }));
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.container.imageView, View.SCALE_Y, new float[] { getMaxScale() }));
        }
        else if ((scaleX < this.container.fitScale) || (Math.abs(scaleX - this.container.fitScale) < 0.1D))
        {
            // Values within 0.1 of fit scale also snap, so a nearly unzoomed image returns exactly
            // to fit scale, which the dismiss handler's equality check needs.
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.container.imageView, View.SCALE_X, new float[] { this.container.fitScale }));
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.container.imageView, View.SCALE_Y, new float[] { this.container.fitScale }));
        }
        ImagePopupActivity$PopupViewContainer.settleImageInBounds(this.container);
    }

    private float getMaxScale()
    {
        return 4.0F * this.container.fitScale;
    }
}
