package flipboard.gui.tabs;

import android.support.v4.view.ViewPager;

/**
 * The pager's page changes as a SlidingTabLayout passes them on, plus the page that was left.
 */
public abstract class SlidingTabLayout$OnPageChangeListener implements ViewPager.OnPageChangeListener {
    /** Free for the listener's own bookkeeping of the last page it saw. */
    public int lastSelectedPosition;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onPageUnselected(int position) {
    }
}
