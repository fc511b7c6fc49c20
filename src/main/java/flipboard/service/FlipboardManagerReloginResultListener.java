/*
 * Finishes a relogin. Whatever the result, the relogin-dialog flag is cleared first. On RESULT_OK
 * (-1) it compares the account now stored for the service with the one held before relogin.
 * Differing getKey2 values remove the service's sections, and otherwise the new account's sections
 * are updated. Every open SectionTabletActivity is then finished. Other result codes change
 * nothing beyond the flag.
 */
package flipboard.service;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$ActivityResultListener;
import flipboard.activities.SectionTabletActivity;
import flipboard.util.Log;

class FlipboardManagerReloginResultListener implements FlipboardActivity$ActivityResultListener {
   final FlipboardManagerReloginDialogListener dialogAdapter;
   final User user;
   final String service;
   final Account previousAccount;

   FlipboardManagerReloginResultListener(FlipboardManagerReloginDialogListener dialogAdapter, User user, String service, Account previousAccount) {
      this.dialogAdapter = dialogAdapter;
      this.user = user;
      this.service = service;
      this.previousAccount = previousAccount;
   }

   @Override
   public final void onActivityResult(int resultCode, Intent data) {
      FlipboardManager.clearReloginDialogShown(this.dialogAdapter.manager);
      if(resultCode == -1) {
         Account account = this.user.getAccount(this.service);
         Log log = FlipboardManager.serviceLog;
         Object[] logArgs = new Object[]{this.previousAccount, account};
         // a different account for the same service replaces the old one's sections
         if(this.previousAccount != null && account != null && !this.previousAccount.getKey2().equals(account.getKey2())) {
            // A null previous or new account skips the comparison and takes the update branch
            // below.
            this.user.removeSectionsForService(this.service);
         } else {
            this.user.updateSectionsForAccount(account);
         }

         // Finishing the section screens means any later section view is rebuilt from the updated
         // sections.
         FlipboardActivity.forEachActivity(SectionTabletActivity.class, new FlipboardManagerReloginSectionActivityFinisher(this));
      } else {
         Log log = FlipboardManager.serviceLog;
         Object[] logArgs = new Object[1];
         logArgs[0] = this.service;
      }
   }
}
