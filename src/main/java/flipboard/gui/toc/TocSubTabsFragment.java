/*
 * Inflates the toc_sub_tabs layout, binds its pager and tab strip through ButterKnife, and gives
 * the pager one of two tab adapters. When User.isNotTopicLocale() is true it uses the three-page
 * adapter without topics; otherwise it uses the four-page adapter.
 */
package flipboard.gui.toc;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

public class TocSubTabsFragment extends FlipboardFragment {
    ViewPager pager;
    SlidingTabLayout slidingTabLayout;
    FragmentPagerAdapterWithIcon adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toc_sub_tabs, container, false);
        // Must run before pager and slidingTabLayout are used below, since it fills those fields.
        ButterKnife.inject(this, view);

        User user = FlipboardManager.instance.user;

        if (User.isNotTopicLocale()) {
            adapter = new TocTabNoTopicsPagerAdapter(getChildFragmentManager());
        } else {
            adapter = new TocTabPagerAdapter(getChildFragmentManager());
        }

        pager.setAdapter(adapter);
        // The tab strip gets the same adapter as the pager, so its titles match the pager's pages.
        slidingTabLayout.setViewPager(1, pager, adapter);
        slidingTabLayout.setSelectedIndicatorColors(0);

        return view;
    }
}
