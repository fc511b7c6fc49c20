/*
 * Binds TocSubTabsFragment's pager and slidingTabLayout fields to the views with ids pager and
 * sliding_tab_layout in source, failing through findRequiredView if either is absent. reset nulls
 * both fields so the fragment no longer holds those views.
 */
package flipboard.gui.toc;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;

public class TocSubTabsFragment$$ViewInjector implements butterknife.ButterKnife.Injector<TocSubTabsFragment> {
  public void inject(ButterKnife.Finder finder, final TocSubTabsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.sliding_tab_layout, "field 'slidingTabLayout'");
    target.slidingTabLayout = (SlidingTabLayout) view;
  }

  public void reset(TocSubTabsFragment target) {
    target.pager = null;
    target.slidingTabLayout = null;
  }
}
