package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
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
        if (flipboardActivity != null && flipboardActivity.resumed) {
            FLAlertDialogFragment alertDialog = new FLAlertDialogFragment();
            alertDialog.setTitleResId(2131690284);
            alertDialog.setPositiveTextResId(2131690047);
            alertDialog.show(flipboardActivity.getSupportFragmentManager(), "error");
        }
    }
}
