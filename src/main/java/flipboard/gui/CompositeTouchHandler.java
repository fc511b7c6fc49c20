package flipboard.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a view's touch events to several handlers in turn. The first handler that takes an event
 * (returns true) gets the rest of that gesture alone; the others are sent a cancel.
 */
public class CompositeTouchHandler implements View.OnTouchListener {
    private final View.OnTouchListener[] handlers;
    private View.OnTouchListener owner;

    public CompositeTouchHandler(View.OnTouchListener... handlers) {
        this.handlers = handlers;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            owner = null;
        }
        boolean handled = false;
        if (owner != null) {
            handled = owner.onTouch(view, event);
        } else {
            for (View.OnTouchListener handler : handlers) {
                if (handler.onTouch(view, event)) {
                    owner = handler;
                    handled = true;
                    break;
                }
            }
            if (owner != null && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                for (View.OnTouchListener handler : handlers) {
                    if (handler != owner) {
                        handler.onTouch(view, cancel);
                    }
                }
                cancel.recycle();
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            owner = null;
        }
        return handled;
    }
}
