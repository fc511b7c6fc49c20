/*
 * Touch handler that lets the user drag an unzoomed popup image away to close it. A gesture only
 * counts while the image sits exactly at the container's fit scale or a drag is already under way.
 * Once movement passes the container's dismiss distance, it reports state 3 to the state listener,
 * dims the background and shrinks the image, then makes the image follow the finger. On release
 * the container closes if the drag went past the threshold and reopens otherwise; a cancel always
 * reopens it.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$DismissTouchListener
        implements View.OnTouchListener
{
    private boolean dismissing;
    private float downX;
    private float downY;
    private final float dismissThreshold;
    final ImagePopupActivity$PopupViewContainer container;

    ImagePopupActivity$PopupViewContainer$DismissTouchListener(ImagePopupActivity$PopupViewContainer popupViewContainer)
    {
        this.container = popupViewContainer;
        float density = popupViewContainer.getResources().getDisplayMetrics().density;
        // 50 dp in pixels; at density 2.0 the image must travel more than 100 px to close on
        // release.
        this.dismissThreshold = (50.0F * density);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        float translationX = 0.0F;
        if (event.getAction() == 0)
        {
            this.downY = event.getY();
            this.downX = event.getX();
        }
        float deltaX = event.getX() - this.downX;
        float deltaY = event.getY() - this.downY;
        float scaleX = this.container.imageView.getScaleX();
        // Exact float equality: any zoom away from fit scale leaves the gesture to the pan and
        // scale handlers.
        if (this.dismissing || scaleX == this.container.fitScale) {
            boolean wasDismissing = this.dismissing;
            if (!wasDismissing) {
                this.dismissing = (Math.abs(deltaX) > this.container.dismissDistance) || (Math.abs(deltaY) > this.container.dismissDistance);
            }
            if (this.dismissing) {
                if (!wasDismissing)
                {
                    // Restart the origin where the drag began, so the image does not jump by the
                    // slop distance it has already travelled.
                    this.downX = event.getX();
                    this.downY = event.getY();
                    this.container.stateListener.onStateChanged(this.container, 3);
                    if (Build.VERSION.SDK_INT >= 21) {
                        ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.container.backgroundView, View.ALPHA, new float[] { 0.0F }));
                    }
                    else
                    {
                        ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.container.backgroundView, View.ALPHA, new float[] { 0.1F }));
                    }
                    ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.container.imageView, View.SCALE_X, new float[] { this.container.fitScale * 0.9F }));
                    ImagePopupActivity$PopupViewContainer.startAnimation(ObjectAnimator.ofFloat(this.container.imageView, View.SCALE_Y, new float[] { this.container.fitScale * 0.9F }));
                    deltaY = 0.0F;
                }
                else
                {
                    translationX = deltaX;
                }
                if (event.getAction() == 1)
                {
                    this.dismissing = false;
                    // translationX stays 0 unless an earlier event of the drag set it, so a
                    // release on the very event that started the drag reopens the popup.
                    if ((!(Math.abs(translationX) > this.dismissThreshold)) && (!(Math.abs(deltaY) > this.dismissThreshold))) {
                        this.container.open();
                    } else {
                        this.container.close();
                    }
                }
                else if (event.getAction() == 3)
                {
                    this.dismissing = false;
                    this.container.open();
                }
                else
                {
                    this.container.imageView.setTranslationX(translationX);
                    this.container.imageView.setTranslationY(deltaY);
                }
            }
        }
        // True only while a drag is active, marking the event as consumed.
        return this.dismissing;
    }
}
