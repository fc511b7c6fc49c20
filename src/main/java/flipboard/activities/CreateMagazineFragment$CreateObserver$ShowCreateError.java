/*
 * Reports a failed magazine create on the main thread. It closes the creating_magazine dialog if
 * the activity is resumed, shows an error toast and finishes the activity.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;
import flipboard.app.R;

class CreateMagazineFragment$CreateObserver$ShowCreateError implements Runnable {
    final FlipboardActivity activity;
    final CreateMagazineFragment$CreateObserver observer;

    CreateMagazineFragment$CreateObserver$ShowCreateError(CreateMagazineFragment$CreateObserver observer, FlipboardActivity flipboardActivity) {
        this.observer = observer;
        this.activity = flipboardActivity;
    }

    @Override
    public void run() {
        // The dialog is only dismissed while the activity is resumed, but the toast and finish run
        // in either case.
        if (this.activity.resumed) {
            DialogFragment dialogFragment = (DialogFragment) this.observer.fragment.getFragmentManager().findFragmentByTag("creating_magazine");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
        this.activity.getToast().show(R.drawable.toast_error, this.observer.fragment.getResources().getString(R.string.magazine_create_failed));
        // Finishing leaves the create screen, unlike the edit failure, which keeps the form open.
        this.activity.finish();
    }
}
