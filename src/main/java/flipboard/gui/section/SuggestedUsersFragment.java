/*
 * Builds a tabbed pager of suggested-user lists, one tab per service key, with an email-contacts
 * tab added only when the app holds the contacts read permission. The ordered tabKeys list and the
 * fragments cache are shared with the pager adapter, which reads them by page index, so both are
 * set before the adapter is created. A usage event is submitted the first time this instance
 * creates its view.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.personal.TabStripStatic;
import flipboard.service.Flap$FollowListType;
import flipboard.usage.UsageEvent;




import java.util.Arrays;
import java.util.List;

public class SuggestedUsersFragment extends FlipboardFragment
{

    public SuggestedUsersFragment()
    {
        lastShownTime = 0L;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        super.onCreateView(layoutinflater, viewgroup, bundle);
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (getActivity().getPackageManager().checkPermission("android.permission.READ_CONTACTS", getActivity().getPackageName()) == 0)
        {
            tabKeys = Arrays.asList(new String[] {
                "flipboard", "facebook", "twitter", Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name(), "googleplus"
            });
        } else
        {
            tabKeys = Arrays.asList(new String[] {
                "flipboard", "facebook", "twitter", "googleplus"
            });
        }
        // A new cache on each view creation, so fragments built for an earlier view are not reused
        // by the new adapter.
        fragments = new SparseArray<Fragment>();
        ViewGroup viewgroup1 = (ViewGroup)layoutinflater.inflate(R.layout.suggested_users, null);
        ViewPager viewpager = (ViewPager)viewgroup1.findViewById(R.id.view_pager);
        SuggestedUsersPagerAdapter adapter = new SuggestedUsersPagerAdapter(this, getFragmentManager());
        viewpager.setAdapter(adapter);
        TabStripStatic tabstripstatic = (TabStripStatic)viewgroup1.findViewById(R.id.tab_strip);
        tabstripstatic.populate(adapter, viewpager);
        viewpager.setOnPageChangeListener(tabstripstatic);
        // lastShownTime starts at 0 and is set just below, so the show event is logged once per
        // fragment instance, with the navFrom argument as its source.
        if (lastShownTime == 0L)
        {
            String s = getArguments().getString("navFrom");
            (new UsageEvent(UsageEvent.EventAction.show_find_friends, UsageEvent.EventCategory.social)).set(UsageEvent.CommonEventData.nav_from, s).submit();
        }
        lastShownTime = SystemClock.elapsedRealtime();
        return viewgroup1;
    }

    SparseArray<Fragment> fragments;
    List<String> tabKeys;
    private long lastShownTime;
}
