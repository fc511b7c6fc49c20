/*
 * Runnable built by the shorten observer. Each time it runs it calls a() on the fragment's
 * progressDialog, then compares the observer's success and failure counts with its index to decide
 * whether to show the shorten error toast.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.FLToast;

class ComposeFragment$ShortenObserver$FinishRequest implements Runnable {
    final ComposeFragmentShortenObserver owner;

    ComposeFragment$ShortenObserver$FinishRequest(ComposeFragmentShortenObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.progressDialog.dismiss();
        // report an error once every request has finished and at least one failed
        if (owner.receivedCount + owner.failureCount == owner.total && owner.failureCount > 0) {
            FlipboardActivity ac = (FlipboardActivity) owner.fragment.getActivity();
            if (ac != null) {
                FLToast.showError(ac, ac.getString(R.string.compose_shorten_error));
            }
        }
    }
}
