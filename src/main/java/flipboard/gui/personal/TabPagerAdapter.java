/*
 * Supplies the five pager tabs: home or topic feed, following, search, notifications and profile,
 * each with a title and icon. getItem builds a new fragment for a position. instantiateItem and
 * destroyItem keep a position-to-fragment map, so getFragment returns the attached fragment, or
 * null once destroyed. getCount, the titles and the icons must stay aligned to positions 0 to 4.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;

public class TabPagerAdapter extends FragmentPagerAdapterWithIcon {
    /**
     * Holds only fragments currently instantiated; destroyItem removes entries.
     */
    private SparseArray<FlipboardFragment> fragments;
    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        fragments = new SparseArray<>();
    }

    @Override
    public final Fragment getItem(int position) {
        FlipboardFragment fragment;
        switch (position) {
            case 0:
                Section section;
                // The topic-feed preference picks either a new pending section with a fixed remote
                // id or the user's cover section. Either way, its remote id goes to the section
                // fragment.
                boolean topicFeedEnabled = FlipboardManager.instance.preferences.getBoolean("settings_topic_feed", false);
                if (topicFeedEnabled) {
                    section = new Section("auth/flipboard/flirt/tmix", null, null, null, false);
                    FlipboardManager.instance.user.addPendingSection(section);
                } else {
                    section = FlipboardManager.instance.user.coverSection;
                }
                // The bundle is sized for its single entry, which marks the startup source.
                Bundle args = new Bundle(1);
                args.putString("source", UsageEvent.SectionNavFrom.startup.toString());
                fragment = SectionFragment.newInstance(section.tocSection.remoteid, false, false, false, SectionFragment$FLipHintType.none, args);
                break;
            case 1:
                fragment = new TocSubTabsFragment();
                break;
            case 2:
                fragment = new DiscoveryFragment();
                break;
            case 3:
                fragment = new NotificationsFragment();
                break;
            case 4:
                fragment = ActivityUtil.createProfileFragment();
                break;
            default:
                // Positions outside 0 to 4 cannot be valid, because getCount returns 5.
                throw new IllegalStateException("Trying to create fragment for invalid position: " + position);
        }
        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        boolean topicFeedEnabled;
        switch (position) {
            case 0:
                // Reads the same preference as getItem, so title and content agree while the
                // setting is unchanged.
                topicFeedEnabled = FlipboardManager.instance.preferences.getBoolean("settings_topic_feed", false);
                return topicFeedEnabled ? "Topic Feed" : "Home";
            case 1:
                return "Following";
            case 2:
                return "Search";
            case 3:
                return FlipboardApplication.instance.getResources().getString(R.string.tab_notifications);
            case 4:
                return FlipboardApplication.instance.getResources().getString(R.string.me_caps);
            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        // Must match the cases handled in getItem, getPageTitle and getPageIconResId.
        return 5;
    }

    @Override
    public final int getPageIconResId(int position) {
        switch (position) {
            case 0:
                return R.drawable.mag_tabbar_button_home_selector;
            case 1:
                return R.drawable.mag_tabbar_button_following_selector;
            case 2:
                return R.drawable.mag_tabbar_button_search_selector;
            case 3:
                return R.drawable.mag_tabbar_button_notifications_selector;
            case 4:
                return R.drawable.mag_tabbar_button_me_selector;
            default:
                // -1 means an unknown position with no icon.
                return -1;
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return an existing fragment without calling getItem, so the map
        // records whichever instance is actually attached.
        FlipboardFragment fragment = (FlipboardFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass detaches the fragment, so getFragment stops
        // returning it.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public final FlipboardFragment getFragment(int position) {
        return fragments.get(position);
    }
}
