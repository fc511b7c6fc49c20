/*
 * Supplies the three pages of the table-of-contents pager when topics are not shown: a section
 * tile grid, a people list and a social networks page, in that order. getItem creates a new
 * fragment for a position, and getPageTitle returns the localised title for the same position.
 * Both throw IllegalStateException for any other position. instantiateItem and destroyItem keep a
 * SparseArray of the fragments currently attached, keyed by position.
 */
package flipboard.gui.toc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.personal.SocialNetworksFragment;
import flipboard.gui.personal.TocDrawerListFragment;
import flipboard.gui.personal.TocDrawerListFragment.Filter;
import flipboard.gui.personal.TocGridFragment;
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon;

public class TocTabNoTopicsPagerAdapter extends FragmentPagerAdapterWithIcon {
    /**
     * Returned by getCount, so positions 0 to 2 are the only ones the pager asks for.
     */
    private static final int PAGES = 3;

    private static final int FRAGMENT_INDEX_TILES = 0;
    /**
     * Each index follows the one before, giving tiles 0, people 1 and services 2.
     */
    private static final int FRAGMENT_INDEX_USERS = FRAGMENT_INDEX_TILES + 1;
    private static final int FRAGMENT_INDEX_SERVICES = FRAGMENT_INDEX_USERS + 1;

    private SparseArray<FlipboardFragment> fragments = new SparseArray<>();

    @Override
    public final int getPageIconResId(int position) {
        return 0;
    }

    @Override
    public final Fragment getItem(int position) {
        FlipboardFragment fragment;
        switch (position) {
            case FRAGMENT_INDEX_TILES:
                fragment = new TocGridFragment();
                break;
            case FRAGMENT_INDEX_USERS:
                // The people page is the shared list fragment created with the PEOPLE filter.
                fragment = TocDrawerListFragment.newInstance(TocDrawerListFragment.Filter.PEOPLE);
                break;
            case FRAGMENT_INDEX_SERVICES:
                fragment = new SocialNetworksFragment();
                Bundle args = new Bundle(1);
                args.putBoolean("key_social_networks_is_settings", false);
                fragment.setArguments(args);
                break;
            default:
                throw new IllegalStateException("Trying to create fragment for invalid position: " + position);
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        return PAGES;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        final CharSequence title;
        switch (position) {
            case FRAGMENT_INDEX_TILES:
                title = FlipboardApplication.instance.getResources().getString(R.string.toc_tab_sections);
                break;
            case FRAGMENT_INDEX_USERS:
                title = FlipboardApplication.instance.getResources().getString(R.string.toc_tab_people);
                break;
            case FRAGMENT_INDEX_SERVICES:
                title = FlipboardApplication.instance.getResources().getString(R.string.toc_tab_services);
                break;
            default:
                throw new IllegalStateException("Trying to get title for invalid position: " + position);
        }
        return title;
    }

    public TocTabNoTopicsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The base FragmentPagerAdapter may reuse a fragment already held by the FragmentManager
        // instead of calling getItem, so the map records the instance actually in use.
        FlipboardFragment fragment = (FlipboardFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base class detaches the fragment, so the map holds only pages that
        // are still attached.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
