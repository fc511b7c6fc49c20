/*
 * Binds MainActivity's pager and tab-strip fields to the views with ids pager and sliding_tabs,
 * looked up through ButterKnife's Finder. reset nulls both fields again so the activity stops
 * holding those views.
 */
package flipboard.activities;

import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;

public class MainActivity$$ViewInjector implements butterknife.ButterKnife.Injector<MainActivity> {
    public void inject(ButterKnife.Finder finder, MainActivity target, Object source) {
        // findRequiredView fails when the id is absent from source, using the quoted field
        // description in its error.
        target.pager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.slidingTabLayout = (SlidingTabLayout) finder.findRequiredView(source, R.id.sliding_tabs, "field 'slidingTabLayout'");
    }

    public void reset(MainActivity target) {
        target.pager = null;
        target.slidingTabLayout = null;
    }
}
