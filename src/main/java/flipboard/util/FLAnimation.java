package flipboard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

/**
 * Small view animations of the table of contents: scaling a tile and moving a view to a new frame.
 * Each starts when it is made; a duration of 0 jumps to the end.
 */
public class FLAnimation {

    /** A view that draws itself at a scale. */
    public interface Scaleable {
        float getScale();

        void setScale(float scale);
    }

    /** Scales a Scaleable from its current scale to the given one. */
    public static class Scale implements ValueAnimator.AnimatorUpdateListener {
        final Scaleable target;

        public Scale(Scaleable target, float scale, int duration) {
            this.target = target;
            if (duration <= 0) {
                target.setScale(scale);
            } else {
                ValueAnimator animator = ValueAnimator.ofFloat(target.getScale(), scale).setDuration(duration);
                animator.addUpdateListener(this);
                animator.start();
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            target.setScale((Float) animation.getAnimatedValue());
        }
    }

    /**
     * Moves a view to a frame, then runs the callback (may be null). The overhang, which the view
     * draws beyond its bounds, is redrawn in the parent as well.
     */
    public static class Move extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        final View view;
        final Rect from;
        final Rect to;
        final Rect overhang;
        final Runnable callback;

        public Move(View view, int duration, Rect to, Rect overhang, Runnable callback) {
            this.view = view;
            this.from = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            this.to = to;
            this.overhang = overhang != null ? overhang : new Rect();
            this.callback = callback;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(duration, 0));
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float f = animation.getAnimatedFraction();
            int left = from.left + Math.round((to.left - from.left) * f);
            int top = from.top + Math.round((to.top - from.top) * f);
            layout(left, top, left + to.width(), top + to.height());
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            layout(to.left, to.top, to.right, to.bottom);
            if (callback != null) {
                callback.run();
            }
        }

        private void layout(int left, int top, int right, int bottom) {
            View parent = (View) view.getParent();
            Rect dirty = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            dirty.union(left, top, right, bottom);
            view.layout(left, top, right, bottom);
            if (parent != null) {
                parent.invalidate(dirty.left - overhang.left, dirty.top - overhang.top, dirty.right + overhang.right, dirty.bottom + overhang.bottom);
            }
        }
    }
}
