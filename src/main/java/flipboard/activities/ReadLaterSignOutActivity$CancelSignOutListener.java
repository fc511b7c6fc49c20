/*
 * Handles the sign-out dialog's cancel button by closing the dialog, leaving the account and the
 * activity as they are.
 */
package flipboard.activities;

import android.content.DialogInterface;

class ReadLaterSignOutActivity$CancelSignOutListener implements DialogInterface.OnClickListener {
    final ReadLaterSignOutActivity activity;

    ReadLaterSignOutActivity$CancelSignOutListener(ReadLaterSignOutActivity readLaterSignOutActivity) {
        super();
        activity = readLaterSignOutActivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        activity.dismissDialogSafely(dialoginterface);
    }
}
