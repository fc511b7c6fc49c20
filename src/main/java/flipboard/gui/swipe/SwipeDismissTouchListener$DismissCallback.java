package flipboard.gui.swipe;

import android.view.View;

/**
 * Asked whether a view may be swiped away, and told when it was.
 */
public interface SwipeDismissTouchListener$DismissCallback {
    boolean canDismiss();

    void onDismiss(View view);
}
