/*
 * Finishes the close animation of a popup image container. It hides the image, clears the
 * animating state and marks the container not shown, then reports state 1 to the listener.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ImagePopupActivityPopupViewContainerCloseAnimationListener extends AnimatorListenerAdapter {
    final ImagePopupActivity$PopupViewContainer container;
    ImagePopupActivityPopupViewContainerCloseAnimationListener(ImagePopupActivity$PopupViewContainer popupViewContainer) {
        this.container = popupViewContainer;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        // INVISIBLE hides the image but keeps its space in the layout.
        this.container.imageView.setVisibility(View.INVISIBLE);
        ImagePopupActivity$PopupViewContainer.clearAnimating(this.container);
        this.container.shown = false;
        // State is reported last, so the listener sees the container already marked closed.
        this.container.stateListener.onStateChanged(this.container, 1);
    }
}
