package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragmentClosure34x2 implements Runnable {
    final SectionFragmentClosure34 parent;

    SectionFragmentClosure34x2(SectionFragmentClosure34 sectionFragmentClosure34) {
        this.parent = sectionFragmentClosure34;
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
