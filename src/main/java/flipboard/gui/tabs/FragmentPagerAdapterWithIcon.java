package flipboard.gui.tabs;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A fragment pager adapter whose pages may have an icon for their tab (0 for none).
 */
public abstract class FragmentPagerAdapterWithIcon extends FragmentPagerAdapter {

    public FragmentPagerAdapterWithIcon(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public abstract int getPageIconResId(int position);
}
