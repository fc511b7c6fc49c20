/*
 * When the limited-access alert shown by OpenSection is dismissed, calls openSectionAndFinish on
 * the enclosing FollowServiceObserver, so the section opens only after the user closes the alert.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class ServiceLoginActivity$FollowServiceObserver$OpenSection$AlertDismissListener extends FLDialogAdapter {
    final ServiceLoginActivity$FollowServiceObserver$OpenSection outer;

    ServiceLoginActivity$FollowServiceObserver$OpenSection$AlertDismissListener(ServiceLoginActivity$FollowServiceObserver$OpenSection observer) {
        outer = observer;
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        ServiceLoginActivity$FollowServiceObserver.openSectionAndFinish(outer.outer);
    }

}
