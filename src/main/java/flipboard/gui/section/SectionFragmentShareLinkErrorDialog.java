/*
 * Reports a failed share-link request on the main thread: the progress dialog is dismissed first,
 * then an error alert with an OK button is shown.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragmentShareLinkErrorDialog implements Runnable {
    final SectionFragmentShareLinkObserver parent;

    SectionFragmentShareLinkErrorDialog(SectionFragmentShareLinkObserver parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.progressDialog.dismiss();
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.parent.fragment.getActivity();
        // The alert is shown only while the fragment has an activity and that activity is resumed;
        // otherwise only the progress dialog closes.
        if (flipboardActivity != null && flipboardActivity.resumed) {
            FLAlertDialogFragment alertDialog = new FLAlertDialogFragment();
            alertDialog.setTitleResId(R.string.error_try_later);
            alertDialog.setPositiveTextResId(R.string.ok);
            alertDialog.show(flipboardActivity.getSupportFragmentManager(), "error");
        }
    }
}
