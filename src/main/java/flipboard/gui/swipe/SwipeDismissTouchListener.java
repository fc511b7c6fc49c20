/*
 * Tracks a sideways drag on one view from its down event, through its moves, to the up or cancel
 * event, using raw screen coordinates. The gesture is tracked only when the callback's canDismiss
 * returns true at the down event. From then on, a non-null velocityTracker marks a tracked gesture
 * for every later event. Once the drag passes the touch slop and is mostly horizontal, the view
 * follows the finger and fades. On release it is either animated off the side and handed to
 * onDismiss, or animated back. reset runs after each tracked up or cancel, so the next gesture
 * starts clean.
 */
package flipboard.gui.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped sideways off the screen: past half its width, or flung, it slides out and
 * its callback's onDismiss is called (then the view is put back in place for reuse); otherwise it
 * slides back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
    private final View view;
    private final SwipeDismissTouchListener$DismissCallback callback;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, SwipeDismissTouchListener$DismissCallback callback) {
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        this.view = view;
        this.callback = callback;
        slop = configuration.getScaledTouchSlop();
        // The system's minimum fling velocity is scaled up 16 times, so only a fast flick counts
        // as a fling; slower releases rely on the half-width distance rule.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Both the slide-out and the slide-back animations use the platform's short animation
        // duration.
        animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Width of the tracked view, used both for the fade and for the half-width dismiss
        // threshold; the view given at construction is used, not v.
        int width = view.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so moving the view with
                // setTranslationX doesn't change the deltas measured against them.
                downX = event.getRawX();
                downY = event.getRawY();
                if (callback.canDismiss()) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // a dismissable view takes the gesture, so that it sees the moves
                return velocityTracker != null;

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe starts once the sideways movement exceeds the slop and the vertical
                // movement is under half the sideways one. With slop 8 and dx 20, dy 9 starts it
                // but dy 10 doesn't.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Keeps the parent from taking over the gesture once the swipe has begun.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // the view itself must not take this gesture as a press
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // Alpha falls linearly and reaches zero at half the width. With width 400 and
                    // deltaX 100 it is 1 - 200/400 = 0.5; larger drags are clamped to 0.
                    view.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    // The move is consumed while swiping, so the view's own touch handling doesn't
                    // react to it.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Units of 1000 give velocities in pixels per second, the same units as the
                // ViewConfiguration fling bounds.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = velocityTracker.getYVelocity();
                boolean dismiss = false;
                boolean dismissRight = false;
                // The distance rule comes first: a drag past half the width dismisses towards the
                // drag side at any speed. width / 2 is integer division, so 401 gives 200.
                if (Math.abs(deltaX) > width / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiping && minFlingVelocity <= Math.abs(velocityX) && Math.abs(velocityX) <= maxFlingVelocity
                        && Math.abs(velocityY) < Math.abs(velocityX)) {
                    // a fling only dismisses towards the side the view was dragged to
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // When dismiss is true, the fling and the drag point the same way, so this is
                    // also the drag side.
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    // Slides the view a full width out in the chosen direction while fading it
                    // out.
                    view.animate().translationX(dismissRight ? width : -width).alpha(0).setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The listener is cleared first, so a later animate() on this
                                    // view can't call onDismiss again.
                                    view.animate().setListener(null);
                                    callback.onDismiss(view);
                                    // After onDismiss the view is put back at rest and fully
                                    // opaque for whoever reuses it.
                                    view.setTranslationX(0);
                                    view.setAlpha(1f);
                                }
                            });
                } else if (swiping) {
                    slideBack();
                }
                // Runs for every tracked release, dismissed or not; the out animation's listener
                // doesn't use the tracker that is freed here.
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    break;
                }
                // A cancelled gesture never dismisses; the view is animated back to rest whether
                // or not it had moved.
                slideBack();
                reset();
                break;
        }
        // Down events, non-swiping moves and releases return false, so the view's own click
        // handling still sees them.
        return false;
    }

    private void slideBack() {
        // Returns the view to its resting place and full opacity, with no end action.
        view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
    }

    private void reset() {
        // Needs a non-null velocityTracker; both callers check for one before calling.
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0;
        downY = 0;
        swiping = false;
    }
}
