/*
 * Finishes the open animation: marks the container shown and no longer animating, then reports
 * state 0 to its listener. The flags are set first, so the listener sees the final state.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ImagePopupActivityPopupViewContainerOpenAnimationListener extends AnimatorListenerAdapter {
    final ImagePopupActivity$PopupViewContainer container;

    ImagePopupActivityPopupViewContainerOpenAnimationListener(ImagePopupActivity$PopupViewContainer popupViewContainer) {
          this.container = popupViewContainer;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        container.shown = true;
        ImagePopupActivity$PopupViewContainer.clearAnimating(container);
        container.stateListener.onStateChanged(container, 0);
    }
}
