/*
 * First page of the phone first-run pager; which view it shows depends on whether this is the
 * app's first launch.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.firstrun.ScrollingTagCloud;
import flipboard.service.FlipboardManager;

public class FirstRunActivity$PhoneFirstRunPagerAdapter$CoverPageFragment extends Fragment {
    final FirstRunActivity$PhoneFirstRunPagerAdapter adapter;

    public FirstRunActivity$PhoneFirstRunPagerAdapter$CoverPageFragment() {
        this.adapter = null;
    }

    FirstRunActivity$PhoneFirstRunPagerAdapter$CoverPageFragment(FirstRunActivity$PhoneFirstRunPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // On a first launch the page shows a ScrollingTagCloud built with the container's context;
        // otherwise it asks the activity for its cover view through createCoverView.
        if (this.adapter == null && !FlipboardManager.instance.isFirstLaunch()) {
            return ((FirstRunActivity) getActivity()).createCoverView(layoutInflater);
        }
        return !FlipboardManager.instance.isFirstLaunch() ? this.adapter.activity.createCoverView(layoutInflater) : new ScrollingTagCloud(viewGroup.getContext());
    }
}
