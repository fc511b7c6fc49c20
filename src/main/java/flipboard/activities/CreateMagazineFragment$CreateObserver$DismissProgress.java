/*
 * Closes the creating_magazine progress dialog on the main thread after a successful create.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

class CreateMagazineFragment$CreateObserver$DismissProgress implements Runnable {
    final CreateMagazineFragment$CreateObserver observer;

    CreateMagazineFragment$CreateObserver$DismissProgress(CreateMagazineFragment$CreateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.observer.fragment.getActivity();
        // Nothing is done when the fragment has no activity or the activity is not resumed. The
        // null check on the lookup covers a dialog that is already gone.
        if (flipboardActivity != null && flipboardActivity.resumed) {
            DialogFragment dialogFragment = (DialogFragment) this.observer.fragment.getFragmentManager().findFragmentByTag("creating_magazine");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }
}
