package flipboard.gui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class TocSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean interceptDisabled = false;

    public TocSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TocSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !interceptDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        interceptDisabled = disallowIntercept;

        // Notify parent to not capture the touch event.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatching;
        try {
            isDispatching = super.dispatchTouchEvent(ev);
            // Reset disallow intercept state after ACTION_CANCEL or ACTION_UP event is received.
            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                interceptDisabled = false;
            }
        } catch (NullPointerException e) {
            // A NullPointerException from the superclass is swallowed and the event treated as unhandled
            isDispatching = false;
        }
        return isDispatching;
    }
}
