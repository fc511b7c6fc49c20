/*
 * Widens a button's touch area: when run, it reads the button's hit rectangle in its parent's
 * coordinates, grows it by touchSlop on every side, and installs a TouchDelegate for it on the
 * parent. It must run after layout, because the hit rectangle comes from the view's laid-out
 * bounds.
 */
package flipboard.gui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

class FLButton$TouchAreaExpander implements Runnable {
    final FLButton button;
    final Button view;
    final int touchSlop;

    FLButton$TouchAreaExpander(FLButton button, Button view, int touchSlop) {
        this.button = button;
        this.view = view;
        this.touchSlop = touchSlop;
    }

    @Override
    public void run() {
        Rect hitRect = new Rect();
        this.view.getHitRect(hitRect);
        // For example, with touchSlop 10 a hit rectangle of (20,30)-(120,80) becomes
        // (10,20)-(130,90).
        hitRect.right = (this.touchSlop + hitRect.right);
        hitRect.left = (-this.touchSlop + hitRect.left);
        hitRect.top = (-this.touchSlop + hitRect.top);
        hitRect.bottom = (this.touchSlop + hitRect.bottom);
        TouchDelegate touchDelegate = new TouchDelegate(hitRect, this.view);
        ((View) this.view.getParent()).setTouchDelegate(touchDelegate);
    }
}
