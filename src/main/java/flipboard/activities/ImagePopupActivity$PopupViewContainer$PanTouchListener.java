/*
 * Touch handler that pans the popup image while it is zoomed past fit scale. Movement must first
 * exceed the container's dismiss distance. After that, each move shifts the image from the
 * translation it had at touch-down through the container's damped pan, and a release or cancel
 * settles it back in bounds.
 */
package flipboard.activities;

import android.view.MotionEvent;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$PanTouchListener implements View.OnTouchListener
{
    private boolean panning;
    private float downX;
    private float downY;
    private float startTranslationX;
    private float startTranslationY;
    final ImagePopupActivity$PopupViewContainer container;

    ImagePopupActivity$PopupViewContainer$PanTouchListener(ImagePopupActivity$PopupViewContainer popupViewContainer)
    {
        this.container = popupViewContainer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        float translationX = 0.0F;
        if (event.getAction() == 0)
        {
            this.downY = event.getY();
            this.downX = event.getX();
            // Captured on touch-down so that each move is applied relative to where the image
            // started, not added up step by step.
            this.startTranslationX = this.container.imageView.getTranslationX();
            this.startTranslationY = this.container.imageView.getTranslationY();
        }
        float deltaX = event.getX() - this.downX;
        float deltaY = event.getY() - this.downY;
        float scaleX = this.container.imageView.getScaleX();
        if (this.panning || scaleX > this.container.fitScale) {
            boolean wasPanning = this.panning;
            if (!wasPanning) {
                this.panning = (Math.abs(deltaX) > this.container.dismissDistance) || (Math.abs(deltaY) > this.container.dismissDistance);
            }
            if (this.panning) {
                if (!wasPanning)
                {
                    // Re-anchor at the point where panning began so the slop distance is not
                    // applied as a jump.
                    this.downX = event.getX();
                    this.downY = event.getY();
                    deltaY = 0.0F;
                }
                else
                {
                    translationX = deltaX;
                }
                // 1 and 3 are ACTION_UP and ACTION_CANCEL; any other action keeps panning.
                if ((event.getAction() != 1) && (event.getAction() != 3))
                {
                    ImagePopupActivity$PopupViewContainer.panImageDamped(this.container, this.startTranslationX + translationX, deltaY + this.startTranslationY);
                }
                else
                {
                    this.panning = false;
                    ImagePopupActivity$PopupViewContainer.settleImageInBounds(this.container);
                }
            }
        }
        return this.panning;
    }
}
