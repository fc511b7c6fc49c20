/*
 * Reveals a PulseHintView unless it was already dismissed. Unless hidePulse is set, it fades the
 * pulse in and then starts the repeating pulse. It then slides the bubble in from the side it is
 * aligned to, with the direction mirrored for right-to-left locales. For modal or semi-opaque
 * hints it tints the overlay behind them.
 */
package flipboard.gui.hints;


import flipboard.app.R;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class ShowHintRunnable implements Runnable {
    final PulseHintView hintView;

    public ShowHintRunnable(PulseHintView view) {
        hintView = view;
    }

    @Override
    public void run() {
        if (!hintView.dismissed) {
            // Once this is cleared, later touches get normal tap handling instead of instant
            // dismissal.
            hintView.showPending = false;
            if (!hintView.hint.hidePulse) {
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(550);
                // Fill-before holds the pulse at alpha 0 before the first frame, so it does not
                // flash at full opacity.
                fadeIn.setFillBefore(true);
                hintView.pulseView.startAnimation(fadeIn);
                // start the repeating pulse once the fade-in is done
                FlipboardManager.instance.postDelayedOnMainThread(fadeIn.getDuration(), new Runnable() {
                    @Override
                    public void run() {
                        Animation pulseAnim = AnimationUtils.loadAnimation(hintView.activity, R.anim.hint_pulse_repeat);
                        hintView.pulseView.startAnimation(pulseAnim);
                    }
                });
                hintView.pulseView.setVisibility(View.VISIBLE);
                // pulseOpacity is a 0..1 fraction scaled to a 0..255 alpha; e.g. 0.6 gives 153.
                hintView.pulseView.getBackground().setAlpha((int) (hintView.hint.pulseOpacity * 255));
            }

            Animation bubbleAnim;
            // In right-to-left locales the left and right show animations swap, so a left-aligned
            // bubble uses the right-side animation.
            if (AndroidUtil.isRtlLocale()) {
                bubbleAnim = AnimationUtils.loadAnimation(hintView.activity, hintView.alignedLeft ? R.anim.hint_bubble_show_right : R.anim.hint_bubble_show_left);
            } else {
                bubbleAnim = AnimationUtils.loadAnimation(hintView.activity, hintView.alignedLeft ? R.anim.hint_bubble_show_left : R.anim.hint_bubble_show_right);
            }
            bubbleAnim.setDuration(550);
            bubbleAnim.setFillBefore(true);
            hintView.bubbleView.startAnimation(bubbleAnim);
            hintView.bubbleView.setVisibility(View.VISIBLE);

            if (hintView.hint.modal) {
                // Modal hints always get the fixed overlay colour. Otherwise a positive
                // backgroundOpacity tints black, e.g. 0.5 gives alpha 127; at 0 no background is
                // set.
                hintView.setBackgroundColor(hintView.getResources().getColor(R.color.hint_overlay));
            } else if (hintView.hint.backgroundOpacity > 0f) {
                hintView.setBackgroundColor(Color.argb((int) (hintView.hint.backgroundOpacity*255), 0, 0, 0));
            }
        }
    }
}
