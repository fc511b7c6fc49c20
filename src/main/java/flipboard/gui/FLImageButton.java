/*
 * On attach, posts a main-thread task that gives the parent a TouchDelegate, enlarging the
 * button's hit rect by button_min_padding on each side. The task runs only if the button still has
 * the same parent. A parent holds a single delegate, so this replaces any delegate it had.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * An ImageButton with an enlarged touch area.
 */
public class FLImageButton extends ImageButton {

    public FLImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        // Also false for null, and for a parent that is not a View, which cannot take a
        // TouchDelegate.
        if (View.class.isInstance(parent)) {
            final int touchPadding = getResources().getDimensionPixelSize(R.dimen.button_min_padding);
            FlipboardManager.instance.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // skip if the button has been moved to another parent meanwhile
                    if (parent == FLImageButton.this.getParent()) {
                        final Rect rect = new Rect();
                        FLImageButton.this.getHitRect(rect);
                        // For example, with 12 px of padding, a hit rect of (100,50,148,98) grows
                        // to (88,38,160,110).
                        rect.right += touchPadding;
                        rect.left -= touchPadding;
                        rect.top -= touchPadding;
                        rect.bottom += touchPadding;
                        TouchDelegate delegate = new TouchDelegate(rect, FLImageButton.this);
                        ((View) parent).setTouchDelegate(delegate);
                    }
                }
            });
        }
    }

}
