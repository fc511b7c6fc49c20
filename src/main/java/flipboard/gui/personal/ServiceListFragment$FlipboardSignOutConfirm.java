/*
 * Positive-button handler for the main sign-out confirmation. It dismisses the dialog, finishes
 * the stored activity, then logs out and restarts from the fragment's activity.
 */
package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

class ServiceListFragment$FlipboardSignOutConfirm extends FLDialogAdapter {
    final ServiceListFragment fragment;
    final FlipboardActivity activity;
    
    ServiceListFragment$FlipboardSignOutConfirm(final ServiceListFragment fragment, final FlipboardActivity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }
    
    @Override
    public final void onPositive(final DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        this.activity.finish();
        // The fragment's activity is read after finish. The fragment must still be attached, and
        // its host must be a FlipboardActivity for the cast.
        FlipboardManager.instance.logoutAndRestart((FlipboardActivity)this.fragment.getActivity());
    }
}
