package flipboard.gui.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose rows can be swiped away one by one.
 */
public class SwipeableLinearLayout extends LinearLayout {

    public SwipeableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwipeableView(View view, SwipeDismissTouchListener$DismissCallback callback) {
        view.setOnTouchListener(new SwipeDismissTouchListener(view, callback));
        addView(view);
    }
}
