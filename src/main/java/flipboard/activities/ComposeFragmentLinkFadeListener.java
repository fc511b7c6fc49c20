/*
 * Swaps the text of a link view once a running animation ends, then fades the view back in.
 */
package flipboard.activities;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import flipboard.gui.FLTextView;

class ComposeFragmentLinkFadeListener implements Animation.AnimationListener {
    final ComposeFragment fragment;
    final FLTextView view;
    final String text;

    ComposeFragmentLinkFadeListener(ComposeFragment composeFragment, FLTextView linkView, String newLink) {
        this.fragment = composeFragment;
        this.view = linkView;
        this.text = newLink;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        // The new text is set only when the animation ends, so it is never visible while the
        // earlier animation plays; the fade goes from transparent to opaque over 700 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(700L);
        // Fill-after keeps the view at full opacity once the fade-in ends.
        alphaAnimation.setFillAfter(true);
        this.view.setText(this.text);
        this.view.startAnimation(alphaAnimation);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }
}
