/*
 * A ViewFlipper used as a forward-only stack: addAndShowNext appends a view and moves to it with
 * the push-left animations, and showPreviousAndRemoveRest steps back with the push-right
 * animations and discards the current view and every view after it.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;
import flipboard.app.R;

public class FLViewFlipper extends ViewFlipper {

	public FLViewFlipper(Context context) {
		super(context);
	}

	public FLViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public final boolean isAtFirst() {
        int index = indexOfChild(getCurrentView());
        return (index == 0);
    }

    public final void showPreviousAndRemoveRest() {
        setInAnimation(getContext(), R.anim.push_right_in);
        setOutAnimation(getContext(), R.anim.push_right_out);
        int index = indexOfChild(getCurrentView());
        showPrevious();
        // index is read before showPrevious, so removal starts at the view just left; with 4
        // children at index 2, views 2 and 3 go.
        removeViews(index, getChildCount() - index);
    }

    public final void addAndShowNext(View view) {
        addView(view);
        setInAnimation(getContext(), R.anim.push_left_in);
        setOutAnimation(getContext(), R.anim.push_left_out);
        showNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An exception from the parent's detach is swallowed and flipping stopped instead.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            stopFlipping();
        }
    }
}
