package flipboard.gui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

class FLButton$TouchAreaExpander implements Runnable {
    final FLButton button;
    final Button view;
    final int touchSlop;

    FLButton$TouchAreaExpander(FLButton paramFLButton, Button paramButton, int paramInt) {
        this.button = paramFLButton;
        this.view = paramButton;
        this.touchSlop = paramInt;
    }

    @Override
    public void run() {
        Rect localRect = new Rect();
        this.view.getHitRect(localRect);
        localRect.right = (this.touchSlop + localRect.right);
        localRect.left = (-this.touchSlop + localRect.left);
        localRect.top = (-this.touchSlop + localRect.top);
        localRect.bottom = (this.touchSlop + localRect.bottom);
        TouchDelegate localTouchDelegate = new TouchDelegate(localRect, this.view);
        ((View) this.view.getParent()).setTouchDelegate(localTouchDelegate);
    }
}
