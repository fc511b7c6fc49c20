/*
 * Holds a SlidingTabStrip as its single scrolled child. setViewPager fills that strip with one
 * clickable tab per adapter page, and it must run before page events arrive. An inner listener
 * registered on the pager moves the strip's indicator and scrolls this view to keep the current
 * tab centred. It then passes each event on to the optional SlidingTabLayout$OnPageChangeListener.
 * selectedPosition and scrollState are kept here so that page selection can report the page that
 * was left and can decide whether to jump the indicator.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import flipboard.gui.FLMultiColorTextView;
import flipboard.service.FlipboardManager;

/**
 * A scrolling row of tabs for a ViewPager: an icon or a title per page, with an indicator under
 * the selected tab that follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private SlidingTabLayout$OnPageChangeListener pageChangeListener;
    /**
     * The page last reported as selected; it is handed to onPageUnselected when another page is
     * chosen.
     */
    private int selectedPosition;
    /**
     * The latest pager scroll state, which onPageSelected reads.
     */
    private int scrollState;

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width when there are too few tabs to fill
        // it.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnPageChangeListener(SlidingTabLayout$OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Drops any custom colorizer, so the given colors, held by the strip's default colorizer,
        // take effect.
        tabStrip.colorizer = null;
        tabStrip.defaultColorizer.colors = colors;
        tabStrip.invalidate();
    }

    public View getTabView(int position) {
        return tabStrip.getChildAt(position);
    }

    /**
     * Makes a tab for each page of the adapter (tabType 0: its icon, else its title) and follows the pager.
     */
    public void setViewPager(int tabType, ViewPager pager, FragmentPagerAdapterWithIcon adapter) {
        // Tabs from an earlier pager are cleared before new ones are built, so a child's index
        // equals its page position.
        tabStrip.removeAllViews();
        tabStrip.tabIcons.clear();
        tabStrip.tabTitles.clear();
        viewPager = pager;
        pager.addOnPageChangeListener(new InternalPageChangeListener());
        // Padding of 12 dp, for example 36 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (tabType == 0) {
                ImageView icon = new ImageView(getContext());
                // getPageIconResId returns 0 for no icon, and the tab is then an image view with
                // no image.
                icon.setImageResource(adapter.getPageIconResId(i));
                icon.setScaleType(ImageView.ScaleType.CENTER);
                tabStrip.tabIcons.add(icon);
                tab = icon;
            } else {
                FLMultiColorTextView title = new FLMultiColorTextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setGravity(Gravity.CENTER);
                title.setTypeface(FlipboardManager.instance.mediumTypeface);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tabStrip.tabTitles.add(title);
                tab = title;
            }
            tab.setPadding(padding, padding, padding, padding);
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // The indicator starts under the pager's current page, with no partial offset.
        selectedPosition = pager.getCurrentItem();
        tabStrip.setScrollPosition(selectedPosition, 0f);
    }

    private void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by the fraction of its width the pager has moved. With tab
            // left 500, tab width 200, offset 0.5 and view width 800, it scrolls to 500 + 100 -
            // 300 = 300.
            scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Pager positions that have no tab don't move the strip, but the event is still passed
            // on.
            if (position < tabStrip.getChildCount()) {
                tabStrip.setScrollPosition(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // When the pager is idle, no scroll events will move the indicator, so it jumps
            // straight to the page; otherwise onPageScrolled is already following it.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0f);
                scrollToTab(position, 0f);
            }
            int previous = selectedPosition;
            selectedPosition = position;
            if (pageChangeListener != null) {
                // The unselected page is reported first, with the previous value: moving from 2 to
                // 3 gives onPageUnselected(2) and then onPageSelected(3).
                pageChangeListener.onPageUnselected(previous);
                pageChangeListener.onPageSelected(position);
            }
        }
    }
}
