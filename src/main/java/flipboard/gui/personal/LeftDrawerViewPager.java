/*
 * A ViewPager that treats an IllegalArgumentException thrown while intercepting a touch as "not
 * intercepted" rather than letting it escape. When deciding whether a child can scroll
 * horizontally, it reports that a FlippingContainer whose visible flag is false cannot, so a drag
 * over that hidden container can be taken by the pager.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import flipboard.gui.flipping.FlippingContainer;

public class LeftDrawerViewPager extends ViewPager {
    public LeftDrawerViewPager(Context context) {
        super(context);
    }

    public LeftDrawerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Ignore touch events the pager cannot handle
            return false;
        }
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning false here tells the pager this child will not consume the drag, so the pager
        // may page instead of passing the gesture down.
        if (v instanceof FlippingContainer && !((FlippingContainer) v).visible) {
            return false;
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
