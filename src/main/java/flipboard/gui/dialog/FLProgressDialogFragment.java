/*
 * Fragment wrapper that builds an FLProgressDialog titled with the inherited title. It can reveal
 * the dialog's close button, which cancels the dialog and so reaches the listener's onCancel.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.view.View;

public class FLProgressDialogFragment extends FLDialogFragment {
    public boolean showCloseButton = false;
    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        // showCloseButton and canceledOnTouchOutside are read only here, so they must be set
        // before the fragment is shown.
        final FLProgressDialog dialog = new FLProgressDialog(getActivity(), title);
        if (showCloseButton) {
            dialog.closeButton.setVisibility(View.VISIBLE);
            dialog.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

}
