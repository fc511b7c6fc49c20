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
    public final Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new FirstRunActivity$PhoneFirstRunPagerAdapter$CoverPageFragment(this);
            case 1:
                CategoryPickerFragment newInstance = CategoryPickerFragment.newInstance();
                newInstance.listener = new FirstRunActivity$PhoneFirstRunPagerAdapter$CategoriesPickedListener(this);
                return newInstance;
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
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        Fragment fragment = (Fragment) super.instantiateItem(viewGroup, i);
        this.fragments.put(i, fragment);
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        this.fragments.remove(i);
        super.destroyItem(viewGroup, i, obj);
    }

    public final Fragment getCategoryFragment() {
        return (Fragment) this.fragments.get(1);
    }
}
