/*
 * Full-screen overlay that marks an anchor view with a pulse and a speech bubble, then removes
 * itself when touched. Layout centres the pulse on the anchor's padded content and puts the bubble
 * against the screen edge on the pulse's side, below the pulse in the top half and above it in the
 * bottom half. Until ShowHintRunnable clears showPending, any touch removes the view at once.
 * After that, touches go through startDismiss, which plays the pulse's dismiss animation and then
 * calls dismiss. dismiss detaches the view and tells hintManager whether the bubble was visible.
 * anchorView, hint and hintManager must be set before the first measure or touch.
 */
package flipboard.gui.hints;


import flipboard.app.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigHints;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;

/**
 * Simple pulse hint to bring attention to a UI element.
 */
public class PulseHintView extends ViewGroup {
    final FlipboardActivity activity;
    public View anchorView;
    public View pulseView;
    public View bubbleView;
    public FLStaticTextView titleView;
    public FLStaticTextView bodyView;
    public HintManager hintManager;
    public ConfigHints.Hint hint;
    /**
     * Pixel gap between the pulse's centre and the nearer edge of the bubble.
     */
    public int bubbleOffset;
    /**
     * alignedLeft is recomputed on every measure and layout; showPending stays true until
     * ShowHintRunnable runs; dismissed stops a late ShowHintRunnable from showing anything;
     * dismissing makes onTouchEvent ignore all further events.
     */
    boolean alignedLeft = true, showPending = true, dismissed, dismissing;
    public final float density;

    public PulseHintView(Context context, AttributeSet attrs) {
        super(context);
        // The context must be a FlipboardActivity, or construction fails with a
        // ClassCastException.
        this.activity = (FlipboardActivity) context;
        this.density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.pulseView = findViewById(R.id.pulseView);
        this.bubbleView = findViewById(R.id.bubbleView);
        // The title and body are looked up inside bubbleView, so the inflated layout must nest
        // them there.
        this.titleView = (FLStaticTextView) this.bubbleView.findViewById(R.id.titleView);
        this.bodyView = (FLStaticTextView) this.bubbleView.findViewById(R.id.bodyView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both spec sizes are taken whatever their mode, so the overlay fills whatever space its
        // parent offers.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // measure pulseView so we can figure out where it goes
        measureChild(pulseView, widthMeasureSpec, heightMeasureSpec);

        // calculate whether to align hint bubble to the left or right
        int[] absoluteLocation = AndroidUtil.getAbsoluteLocation(anchorView);
        int anchorWidth = anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight();
        int anchorX = absoluteLocation[0] + anchorView.getPaddingLeft();
        int pulseX = anchorX + anchorWidth/2 - pulseView.getMeasuredWidth()/2;
        alignedLeft = pulseX < width/2;
        bubbleView.setBackgroundResource(alignedLeft ? R.drawable.hint_bubble_left : R.drawable.hint_bubble_right);

        setMeasuredDimension(width, height);
        measureChild(this.pulseView, widthMeasureSpec, heightMeasureSpec);
        // The bubble gets an exact width from its own layout params, while its height is limited
        // only by this view's height spec.
        int bubbleWidth = bubbleView.getLayoutParams().width;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(bubbleWidth, MeasureSpec.EXACTLY);
        measureChild(this.bubbleView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r-l;
        final int height = b-t;
        // Absolute anchor coordinates are used directly as child positions, which lines up when
        // this overlay's origin is the screen's top-left corner.
        final int[] location = AndroidUtil.getAbsoluteLocation(anchorView);
        final int anchorWidth = anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight();
        final int anchorHeight = anchorView.getMeasuredHeight() - anchorView.getPaddingTop() - anchorView.getPaddingBottom();
        final int anchorX = location[0] + anchorView.getPaddingLeft();

        // the pulse view is centered on the anchor view
        final int pulseX = anchorX + anchorWidth/2 - pulseView.getMeasuredWidth()/2;
        final int pulseY = location[1] + anchorView.getPaddingTop() + anchorHeight/2 - pulseView.getMeasuredHeight()/2;
        this.pulseView.layout(pulseX, pulseY, pulseX + pulseView.getMeasuredWidth(), pulseY + pulseView.getMeasuredHeight());

        // The bubble sits flush against the left or right edge, on whichever half of the screen
        // holds the pulse's left edge.
        this.alignedLeft = pulseX < (width/2);
        final int bubbleX = this.alignedLeft ? 0 : width - bubbleView.getMeasuredWidth();
        int bubbleY;
        // Example: height 1920, pulseY 300, pulse 100 high, offset 20 gives a bubble top of
        // 300+20+50 = 370; in the lower half the bubble's bottom is instead placed at
        // pulseY+50-20.
        if (pulseY < (height/2)) {
            bubbleY = pulseY + this.bubbleOffset + pulseView.getMeasuredHeight()/2;
        } else {
            bubbleY = pulseY - this.bubbleOffset - bubbleView.getMeasuredHeight() + pulseView.getMeasuredHeight()/2;
        }
        this.bubbleView.layout(bubbleX, bubbleY, bubbleX + this.bubbleView.getMeasuredWidth(), bubbleY + this.bubbleView.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = false;
        // Ancestors are stopped from intercepting, so the overlay receives the whole gesture.
        requestDisallowInterceptTouchEvent(true);
        if (!dismissing) {
            if (this.showPending) {
                // a touch before the hint has finished showing dismisses it
                dismiss();
            } else {
                // A finger-up on the pulse counts as hint_tap and also clicks the anchor
                // underneath; any other dismissing finger-up counts as hint_dismiss.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean touchedPulse = isTouchInside(pulseView, event);
                    boolean touchedBubble = isTouchInside(this.bubbleView, event);
                    eventHandled = touchedPulse || touchedBubble;
                    if (!this.hint.modal || eventHandled) {
                        // dismiss unless the hint is modal and the tap was outside it
                        dismissing = true;
                        startDismiss();
                        UsageEvent e = new UsageEvent(touchedPulse ? UsageEvent.EventAction.hint_tap : UsageEvent.EventAction.hint_dismiss, UsageEvent.EventCategory.general);
                        e.set(UsageEvent.CommonEventData.type, this.hint.id);
                        e.submit();
                    }
                    if (touchedPulse)
                        anchorView.performClick();
                    // Every finger-up is consumed, even when a modal hint stays open.
                    eventHandled = true;
                } else {
                    if (this.bubbleView.getVisibility() == View.INVISIBLE) {
                        // the bubble isn't showing yet, dismiss the hint completely
                        dismiss();
                        eventHandled = true;
                    } else if (this.hint.modal || isTouchInside(this.pulseView, event)) {
                        // if the tap was inside the pulse or the hint is modal, prevent parent from handling the event
                        eventHandled = true;
                    } else {
                        // A down or move outside a non-modal hint starts dismissal; it returns
                        // false unless the touch is on the bubble, so the touch is not kept by
                        // this view.
                        startDismiss();
                        eventHandled = isTouchInside(this.bubbleView, event);
                    }
                }
            }
        }
        return eventHandled;
    }

    /**
     * When the pulse is visible, it swaps to the dismiss drawable at the hint's opacity, plays the
     * dismiss animation and removes the view after it ends; otherwise the view is removed at once.
     */
    final void startDismiss() {
        dismissing = true;
        if (pulseView != null && pulseView.getVisibility() == View.VISIBLE) {
            pulseView.setBackgroundResource(R.drawable.hint_pulse_dismiss);
            pulseView.getBackground().setAlpha((int) (255*hint.pulseOpacity));
            Animation dismissAnim = AnimationUtils.loadAnimation(activity, R.anim.hint_pulse_dismiss);
            pulseView.startAnimation(dismissAnim);

            // Post a delayed dismiss
            FlipboardManager.instance.postDelayedOnMainThread(dismissAnim.getDuration(), new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } else {
            dismiss();
        }
    }

    /**
     * Must run on the UI thread, as the check enforces. Only a call made while the view still has
     * a parent removes it and reports to hintManager.
     */
    final void dismiss() {
        dismissed = true;
        FlipboardManager.checkUIThread("PulseHintView:dismiss");
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            clearAnimation();
            parent.removeView(this);
            // The flag tells hintManager whether the bubble had become visible, that is, whether
            // ShowHintRunnable ran before dismissal.
            hintManager.markShown(hint, bubbleView != null && bubbleView.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Child bounds and event coordinates are both in this view's space; the strict comparisons
     * treat a touch exactly on an edge as outside.
     */
    private static boolean isTouchInside(View view, MotionEvent event) {
        return event.getX() > view.getLeft() && event.getX() < view.getRight() && event.getY() > view.getTop() && event.getY() < view.getBottom();
    }
}
