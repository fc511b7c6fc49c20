package flipboard.activities;

import android.support.v4.app.DialogFragment;

class CreateMagazineFragment$2$2 implements Runnable {
    final FlipboardActivity activity;
    final CreateMagazineFragment$2 observer;

    CreateMagazineFragment$2$2(CreateMagazineFragment$2 createMagazineFragment$2, FlipboardActivity flipboardActivity) {
        this.observer = createMagazineFragment$2;
        this.activity = flipboardActivity;
    }

    @Override
    public void run() {
        if (this.activity.resumed) {
            DialogFragment dialogFragment = (DialogFragment) this.observer.fragment.getFragmentManager().findFragmentByTag("editing_magazine");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
        this.activity.getToast().show(2130837979, this.observer.fragment.getResources().getString(2131689686));
    }
}
