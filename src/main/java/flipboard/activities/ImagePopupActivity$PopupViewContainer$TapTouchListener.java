/*
 * Touch handler that passes every event to a GestureDetector whose callbacks handle single and
 * double taps on the popup image.
 */
package flipboard.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$TapTouchListener implements View.OnTouchListener
{
    private final GestureDetector gestureDetector;
    final ImagePopupActivity$PopupViewContainer container;

    ImagePopupActivity$PopupViewContainer$TapTouchListener(ImagePopupActivity$PopupViewContainer popupViewContainer)
    {
        this.container = popupViewContainer;
        this.gestureDetector = new GestureDetector(popupViewContainer.getContext(), new ImagePopupActivity$PopupViewContainer$TapTouchListener$GestureListener(this));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        return this.gestureDetector.onTouchEvent(event);
    }

    public final float getDoubleTapScale()
    {
        // A double tap zooms to twice the container's fit scale, while pinch zoom is capped at
        // four times it.
        return 2.0F * this.container.fitScale;
    }

}
