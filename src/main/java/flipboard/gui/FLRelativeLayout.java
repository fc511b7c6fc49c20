/*
 * Screens the layout params of each added child, through both addView and addViewInLayout. On API
 * level 17 with an Arabic default language, it removes a left or right rule whenever the matching
 * start or end rule is also set, leaving the start or end rule in effect.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Locale;

/**
 * RelativeLayout that drops left/right rules conflicting with start/end rules
 * on API 17 in Arabic locales.
 */
public class FLRelativeLayout extends RelativeLayout {
    /**
     * Read once when the class loads, from the default locale's language code, so a later locale
     * change is not seen.
     */
    static boolean rtlLocale = Locale.getDefault().getLanguage().startsWith("ar");

    public FLRelativeLayout(Context context) {
        super(context);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        removeConflictingRules(params);
        super.addView(child, index, params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        removeConflictingRules(params);
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @TargetApi(17)
    private static void removeConflictingRules(ViewGroup.LayoutParams params) {
        // Params of any other type, other API levels and non-Arabic languages pass through
        // unchanged.
        if (params instanceof LayoutParams && Build.VERSION.SDK_INT == 17 && rtlLocale) {
            LayoutParams layoutParams = (LayoutParams) params;
            // Rules are indexed by verb, and a non-zero entry means the rule is set. Each pair is
            // checked on its own, so a child with both left and start rules keeps only the start
            // one.
            int[] rules = layoutParams.getRules();
            // Remove the conflicting rule
            if (rules[ALIGN_PARENT_LEFT] != 0 && rules[ALIGN_PARENT_START] != 0) {
                layoutParams.removeRule(ALIGN_PARENT_LEFT);
            }
            if (rules[ALIGN_PARENT_RIGHT] != 0 && rules[ALIGN_PARENT_END] != 0) {
                layoutParams.removeRule(ALIGN_PARENT_RIGHT);
            }
            if (rules[LEFT_OF] != 0 && rules[START_OF] != 0) {
                layoutParams.removeRule(LEFT_OF);
            }
            if (rules[RIGHT_OF] != 0 && rules[END_OF] != 0) {
                layoutParams.removeRule(RIGHT_OF);
            }
            if (rules[ALIGN_LEFT] != 0 && rules[ALIGN_START] != 0) {
                layoutParams.removeRule(ALIGN_LEFT);
            }
            if (rules[ALIGN_RIGHT] != 0 && rules[ALIGN_END] != 0) {
                layoutParams.removeRule(ALIGN_RIGHT);
            }
        }
    }

}
