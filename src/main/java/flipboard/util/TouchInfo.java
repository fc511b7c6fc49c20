/*
 * Records the start of a touch: screen position, time, whether several pointers are down, and
 * whether tap and long press are allowed. It also registers itself as the manager's current touch.
 * The drag, last-position and state fields are left for callers to update.
 */
package flipboard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import flipboard.service.FlipboardManager;

public class TouchInfo {
    public static int smallTouchSlop;
    public static int largeTouchSlop;
    public static float density;
    public boolean dragging;
    public boolean cancelled;
    public float lastX;
    public float lastY;
    public int state;
    public final boolean allowsTap;
    public final boolean allowsLongPress;
    public final long eventTime;
    final Context context;
    public float rawX;
    public float rawY;
    public boolean multiTouch;

    public TouchInfo(MotionEvent motionEvent, boolean allowsTap, boolean allowsLongPress) {
        this.allowsTap = allowsTap;
        this.allowsLongPress = allowsLongPress;
        this.eventTime = motionEvent.getEventTime();
        this.context = FlipboardManager.instance.appContext;
        this.rawX = motionEvent.getRawX();
        this.rawY = motionEvent.getRawY();
        FlipboardManager.instance.touchInfo = this;
        this.multiTouch = motionEvent.getPointerCount() > 1;
        // The slop values and density are static and are filled only when no large slop is set
        // yet, normally on the first construction. With a scaled touch slop of 8 px, large becomes
        // 40 and small becomes 24.
        if (largeTouchSlop == 0) {
            int scaledTouchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
            largeTouchSlop = scaledTouchSlop * 5;
            smallTouchSlop = scaledTouchSlop * 3;
            density = this.context.getResources().getDisplayMetrics().density;
        }
    }
}
