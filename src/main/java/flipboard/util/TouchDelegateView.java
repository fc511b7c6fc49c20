/*
 * Forwards each touch it receives to a target view and changes the passed event, shifting its
 * coordinates by the two views' offset in the window.
 */
package flipboard.util;

import android.view.MotionEvent;
import android.view.View;

public class TouchDelegateView extends View {
    private final View target;
    private final int[] location = new int[2];
    private final int[] targetLocation = new int[2];

    public TouchDelegateView(View view) {
        super(view.getContext());
        this.target = view;
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        getLocationInWindow(this.location);
        this.target.getLocationInWindow(this.targetLocation);
        // Example: with this view at (100,50) in the window and the target at (0,0), a touch at
        // (10,10) reaches the target as (110,60).
        motionEvent.offsetLocation((float) (this.location[0] - this.targetLocation[0]), (float) (this.location[1] - this.targetLocation[1]));
        return this.target.dispatchTouchEvent(motionEvent);
    }
}
