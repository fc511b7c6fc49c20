/*
 * Binds the three views ServiceListFragment uses from its inflated layout, and clears them again.
 * inject must run before the fragment touches actionBar, serviceList or signOutButton.
 */
package flipboard.gui.personal;

import android.widget.Button;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLActionBar;

public class ServiceListFragment$$ViewInjector implements butterknife.ButterKnife.Injector<ServiceListFragment> {
    /**
     * findRequiredView throws if an id is missing from the layout, so all three views must exist.
     * The sign-out button also gets its click listener here, which routes taps into the fragment.
     */
    public void inject(final ButterKnife.Finder finder, final ServiceListFragment serviceListFragment, final Object source) {
        serviceListFragment.actionBar = (FLActionBar) finder.findRequiredView(source, R.id.actionbar, "field 'actionBar'");
        serviceListFragment.serviceList = (EditableListView) finder.findRequiredView(source, R.id.drawer_list, "field 'serviceList'");
        (serviceListFragment.signOutButton = (Button) finder.findRequiredView(source, R.id.nav_sign_out, "field 'signOutButton' and method 'onSignOutClicked'")).setOnClickListener(new ServiceListFragment$$ViewInjector$SignOutClick(serviceListFragment));
    }

    /**
     * Nulling the fields drops the fragment's references to the views.
     */
    public void reset(final ServiceListFragment serviceListFragment) {
        serviceListFragment.actionBar = null;
        serviceListFragment.serviceList = null;
        serviceListFragment.signOutButton = null;
    }
}
