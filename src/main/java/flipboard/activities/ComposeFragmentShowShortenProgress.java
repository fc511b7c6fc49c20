/*
 * Creates a new progress dialog titled with the posting string and shows it under the "shortening"
 * tag. It is stored in the fragment's progressDialog field, where the shorten observer's
 * FinishRequest dismisses it.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;

class ComposeFragmentShowShortenProgress implements Runnable {
    final ComposeFragment fragment;

    ComposeFragmentShowShortenProgress(ComposeFragment composeFragment) {
        this.fragment = composeFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.progressDialog = new FLProgressDialogFragment();
        this.fragment.progressDialog.setTitle(R.string.posting);
        // Cancelling only dismisses the dialog; the shorten requests keep running and still report
        // to their observer.
        this.fragment.progressDialog.listener = new FLDialogAdapter() {
            @Override // flipboard.gui.dialog.FLDialogAdapter
            public final void onCancel(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        };
        this.fragment.progressDialog.show(this.fragment.getFragmentManager(), "shortening");
    }
}
