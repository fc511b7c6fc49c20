package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.gui.actionbar.FLActionBar;

/**
 * Linear layout header that exposes an action bar bound by ButterKnife once inflation finishes;
 * getView returns the layout itself.
 */
public class SectionHeaderView extends LinearLayout {
    FLActionBar flActionBar;

    public SectionHeaderView(Context context) {
        super(context);
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection needs the inflated children, so flActionBar stays null and getActionBar
        // returns null before this runs.
        ButterKnife.inject(this);
    }

    public View getView() {
        return this;
    }

    public FLActionBar getActionBar() {
        return this.flActionBar;
    }
}
