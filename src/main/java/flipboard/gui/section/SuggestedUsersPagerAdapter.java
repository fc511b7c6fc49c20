/*
 * Supplies the suggested-users pages, building each list fragment lazily and caching it in the
 * parent's fragments array by index. Each fragment gets the parent's uid argument and a list type:
 * the email-contacts type for that tab, or the general suggested type with the tab key as
 * serviceId.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import flipboard.app.R;
import flipboard.gui.personal.TabStripStatic;
import flipboard.service.Flap$FollowListType;

class SuggestedUsersPagerAdapter extends TabStripStatic.ImageFragmentPagerAdapter
{
    final SuggestedUsersFragment parent;

    SuggestedUsersPagerAdapter(SuggestedUsersFragment suggestedusersfragment, FragmentManager fragmentmanager)
    {
        super(fragmentmanager);
        parent = suggestedusersfragment;
    }

    @Override
    public final Fragment getItem(int i)
    {
        // A cached fragment is returned as is, so its arguments stay as they were at first
        // creation.
        Fragment fragment = parent.fragments.get(i);
        if (fragment == null)
        {
            UserListFragment userlistfragment = new UserListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", parent.getArguments().getString("uid"));
            String s = parent.tabKeys.get(i);
            if (s.equals(Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name()))
            {
                bundle.putString("listType", Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
            } else
            {
                bundle.putString("listType", Flap$FollowListType.SUGGESTED_FOLLOWERS.name());
                bundle.putString("serviceId", s);
            }
            userlistfragment.setArguments(bundle);
            parent.fragments.put(i, userlistfragment);
            fragment = userlistfragment;
        }
        return fragment;
    }

    @Override
    public final int getCount()
    {
        return parent.tabKeys.size();
    }

    @Override
    public final CharSequence getPageTitle(int i)
    {
        return null;
    }

    @Override
    public final int getIconResource(int i)
    {
        // Keys are matched by string; any key not listed gets 0, which is not a valid resource id.
        String s = parent.tabKeys.get(i);
        if ("flipboard".equals(s))
        {
            return R.drawable.follow_tab_flipboard;
        }
        if ("facebook".equals(s))
        {
            return R.drawable.follow_tab_facebook;
        }
        if ("twitter".equals(s))
        {
            return R.drawable.follow_tab_twitter;
        }
        if (Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name().equals(s))
        {
            return R.drawable.follow_tab_email;
        }
        return !"googleplus".equals(s) ? 0 : R.drawable.follow_tab_googleplus;
    }
}
