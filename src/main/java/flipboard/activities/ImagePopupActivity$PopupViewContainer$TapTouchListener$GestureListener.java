/*
 * Gesture callbacks for the tap handler. A confirmed single tap closes the popup, and a double tap
 * toggles between fit scale and twice fit scale, animating scale and translation together. When
 * zooming in, the image is shifted so the tapped point moves toward the centre. The shift is
 * clamped to half the enlarged image's overflow on each axis, so no edge is pulled inside the
 * container.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$TapTouchListener$GestureListener
        extends GestureDetector.SimpleOnGestureListener
{
    final ImagePopupActivity$PopupViewContainer$TapTouchListener tapListener;

    ImagePopupActivity$PopupViewContainer$TapTouchListener$GestureListener(ImagePopupActivity$PopupViewContainer$TapTouchListener tapTouchListener)
    {
        this.tapListener = tapTouchListener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        // Fires only once the double-tap window has passed, so the first tap of a double tap does
        // not close the popup.
        this.tapListener.container.close();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event)
    {
        boolean handled = false;
        // Called for the down, moves and up of the second tap; the toggle runs only on ACTION_UP
        // (1).
        if (event.getAction() != 1) {
            return false;
        }
        // Anything above fit scale, including pinch zoom levels, resets to fit scale and is
        // centred.
        if (this.tapListener.container.imageView.getScaleX() > this.tapListener.container.fitScale)
        {
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.tapListener.container.imageView, View.SCALE_X, new float[] { this.tapListener.container.fitScale }));
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.tapListener.container.imageView, View.SCALE_Y, new float[] { this.tapListener.container.fitScale }));
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.tapListener.container.imageView, View.TRANSLATION_X, new float[] { 0.0F }));
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.tapListener.container.imageView, View.TRANSLATION_Y, new float[] { 0.0F }));
        }
        else
        {
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.tapListener.container.imageView, View.SCALE_X, new float[] { this.tapListener.getDoubleTapScale() }));
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.tapListener.container.imageView, View.SCALE_Y, new float[] { this.tapListener.getDoubleTapScale() }));

            // Constrain translation
            float maxTranslationX = Math.max(0.0F, (this.tapListener.container.imageView.getWidth() * this.tapListener.getDoubleTapScale() - this.tapListener.container.getWidth()) / 2.0F);
            float maxTranslationY = Math.max(0.0F, (this.tapListener.container.imageView.getHeight() * this.tapListener.getDoubleTapScale() - this.tapListener.container.getHeight()) / 2.0F);
            // The tapped point's distance from the centre, clamped to the overflow. For example,
            // with fit scale 1, an image 500 wide scaled to 2 in a container 600 wide allows ±200,
            // so a tap at x 100 in a parent 600 wide gives 300 - 100 = 200.
            float translationX = Math.min(Math.max(this.tapListener.container.parentView.getWidth() / 2 - event.getX(), -maxTranslationX), maxTranslationX);
            float translationY = Math.min(Math.max(this.tapListener.container.parentView.getHeight() / 2 - event.getY(), -maxTranslationY), maxTranslationY);

            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.tapListener.container.imageView, View.TRANSLATION_X, new float[] { translationX }));
            ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.tapListener.container.imageView, View.TRANSLATION_Y, new float[] { translationY }));
        }
        handled = true;
        return handled;
    }
}
