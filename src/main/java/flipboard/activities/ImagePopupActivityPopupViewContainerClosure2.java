package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ImagePopupActivityPopupViewContainerClosure2 extends AnimatorListenerAdapter {
    final ImagePopupActivity$PopupViewContainer container;

    ImagePopupActivityPopupViewContainerClosure2(ImagePopupActivity$PopupViewContainer popupViewContainer) {
          this.container = popupViewContainer;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        container.shown = true;
        ImagePopupActivity$PopupViewContainer.access$3200(container);
        container.stateListener.onStateChanged(container, 0);
    }
}
