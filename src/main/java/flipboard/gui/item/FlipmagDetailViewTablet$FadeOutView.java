/*
 * Fades a view out on a tablet flipmag detail view and then hides it. The fade runs only when the
 * tablet allows animation. The hide is always scheduled, either after the animation's duration or
 * at once.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FlipmagDetailViewTablet$FadeOutView implements Runnable {
    final /* synthetic */ FlipmagDetailViewTablet tablet;
    final /* synthetic */ View view;

    FlipmagDetailViewTablet$FadeOutView(FlipmagDetailViewTablet tablet, View view) {
        this.tablet = tablet;
        this.view = view;
    }

    public final void run() {
        // Stays 0 when animation is off, so the hide is posted with no delay.
        int fadeDuration = 0;
        if (this.tablet.shouldAnimate()) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this.tablet.getContext(), android.R.anim.fade_out);
            this.view.startAnimation(loadAnimation);
            fadeDuration = (int) loadAnimation.getDuration();
        }
        // hide the view once the fade-out is over
        this.tablet.flipboardManager.postDelayedOnMainThread((long) fadeDuration, new FlipmagDetailViewTablet$FadeOutView$HideView(this));
    }
}
