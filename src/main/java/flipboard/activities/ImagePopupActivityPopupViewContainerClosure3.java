package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ImagePopupActivityPopupViewContainerClosure3 extends AnimatorListenerAdapter {
    final ImagePopupActivity$PopupViewContainer container;
    ImagePopupActivityPopupViewContainerClosure3(ImagePopupActivity$PopupViewContainer popupViewContainer) {
        this.container = popupViewContainer;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        this.container.imageView.setVisibility(View.INVISIBLE);
        ImagePopupActivity$PopupViewContainer.access$3200(this.container);
        this.container.shown = false;
        this.container.stateListener.onStateChanged(this.container, 1);
    }
}
