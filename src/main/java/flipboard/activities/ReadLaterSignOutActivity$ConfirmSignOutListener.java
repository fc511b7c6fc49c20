/*
 * Handles the sign-out dialog's confirm button.
 */
package flipboard.activities;

import android.content.DialogInterface;

class ReadLaterSignOutActivity$ConfirmSignOutListener implements DialogInterface.OnClickListener {
    final ReadLaterSignOutActivity activity;

    ReadLaterSignOutActivity$ConfirmSignOutListener(ReadLaterSignOutActivity readLaterSignOutActivity) {
        super();
        activity = readLaterSignOutActivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        activity.dismissDialogSafely(dialoginterface);
        // Logs out the account whose id came in the launching intent, then finishes with result
        // code 10; ReadLaterActivity redraws its list on any result for this request.
        activity.flipboardManager.logoutAccount(activity.accountId);
        activity.setResult(10);
        activity.finish();
    }
}
