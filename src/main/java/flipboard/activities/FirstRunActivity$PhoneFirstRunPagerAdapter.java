/*
 * Fragment pager for the phone first-run screens: page 0 is the cover or tag-cloud fragment, and
 * page 1 is the category picker wired back to the activity. The adapter tracks live fragments by
 * position so the activity can reach the picker page.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class FirstRunActivity$PhoneFirstRunPagerAdapter extends FragmentPagerAdapter {
    final FirstRunActivity activity;
    /**
     * Holds only the fragments currently instantiated; entries are added in instantiateItem and
     * dropped in destroyItem.
     */
    private SparseArray<Fragment> fragments = new SparseArray();

    public FirstRunActivity$PhoneFirstRunPagerAdapter(FirstRunActivity firstRunActivity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = firstRunActivity;
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FirstRunActivity$PhoneFirstRunPagerAdapter$CoverPageFragment(this);
            case 1:
                CategoryPickerFragment picker = CategoryPickerFragment.newInstance();
                picker.listener = new FirstRunActivity$PhoneFirstRunPagerAdapter$CategoriesPickedListener(this);
                return picker;
            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        // When showCoverPage is set only page 0 exists, so the picker is never created and
        // getCategoryFragment returns null.
        return this.activity.showCoverPage ? 1 : 2;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(viewGroup, position);
        this.fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        this.fragments.remove(position);
        super.destroyItem(viewGroup, position, object);
    }

    public final Fragment getCategoryFragment() {
        return this.fragments.get(1);
    }
}
