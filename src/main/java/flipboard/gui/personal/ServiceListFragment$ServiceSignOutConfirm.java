/*
 * Positive-button handler for signing out of one service. It dismisses the dialog, logs out the
 * account for the fragment's service id and finishes the host activity.
 */
package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

class ServiceListFragment$ServiceSignOutConfirm extends FLDialogAdapter {
    final ServiceListFragment fragment;
    
    ServiceListFragment$ServiceSignOutConfirm(final ServiceListFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void onPositive(final DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        FlipboardManager.instance.logoutAccount(this.fragment.serviceId);
        this.fragment.getActivity().finish();
    }
}
