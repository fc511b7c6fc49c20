/*
 * Handles the dialog that asks the user to log in to a service again. Cancel and negative only
 * clear the manager's relogin-dialog flag. Positive opens ServiceLoginActivity for the service
 * with request code 200. It hands the result to FlipboardManagerReloginResultListener, together
 * with the current user and that user's account for the service before relogin.
 */
package flipboard.service;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;

class FlipboardManagerReloginDialogListener extends FLDialogAdapter {
   final FlipboardManager manager;
   final String service;
   final FlipboardActivity activity;

   FlipboardManagerReloginDialogListener(FlipboardManager manager, String service, FlipboardActivity activity) {
      super();
      this.manager = manager;
      this.service = service;
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogFragment fragment) {
      super.onCancel(fragment);
      // Clearing the flag lets a relogin dialog be shown again later.
      FlipboardManager.clearReloginDialogShown(this.manager);
   }

   @Override
   public final void onNegative(DialogFragment fragment) {
      super.onNegative(fragment);
      FlipboardManager.clearReloginDialogShown(this.manager);
   }

   @Override
   public final void onPositive(DialogFragment fragment) {
      super.onPositive(fragment);
      User user = FlipboardManager.instance.user;
      String service = this.service;
      Intent intent = (new Intent(this.activity, ServiceLoginActivity.class)).putExtra("service", service).putExtra("viewSectionAfterSuccess", true).putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginRelogin");
      // The account is read before the login screen runs, so the result listener can compare it
      // with the account stored after login.
      Account account = user.getAccount(service);
      this.activity.startActivityForResultWithListener(intent, 200, new FlipboardManagerReloginResultListener(this, user, service, account));
   }
}
