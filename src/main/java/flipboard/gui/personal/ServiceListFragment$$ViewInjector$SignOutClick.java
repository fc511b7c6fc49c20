/*
 * Debounced click listener for the service list's sign-out button. ButterKnife's
 * DebouncingOnClickListener collapses rapid repeated taps before onSignOutClicked is called on the
 * fragment.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ServiceListFragment$$ViewInjector$SignOutClick extends DebouncingOnClickListener {
    final ServiceListFragment fragment;

    ServiceListFragment$$ViewInjector$SignOutClick(final ServiceListFragment serviceListFragment) {
        this.fragment = serviceListFragment;
    }

    @Override
    public final void doClick(final View view) {
        this.fragment.onSignOutClicked();
    }
}
