/*
 * A vertical view pager that ignores its children's requests to stop intercepting touches, so its
 * own swipe handling can always claim a gesture.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class ForceAllowInterceptVerticalViewPager extends VerticalViewPager {
    public ForceAllowInterceptVerticalViewPager(Context context) {
        super(context);
    }

    public ForceAllowInterceptVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        //do nothing, so this pager can always intercept touch events
    }
}
