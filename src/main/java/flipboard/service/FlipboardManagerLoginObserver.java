/*
 * Handles the answer to a login request. On success it builds a User for the returned id and fills
 * its accounts and magazines. It then makes that user current and waits for its sync, whose end
 * FlipboardManagerLoginSyncObserver reports. On failure it turns the error code into a
 * LoginMessage for the caller's observer, with localized text.
 */
package flipboard.service;

import android.content.res.Resources;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.UserInfo;
import flipboard.util.Observer;

class FlipboardManagerLoginObserver extends Flap$AccountRequestObserver {
   final FlipboardManager manager;
   final Observer observer;

   FlipboardManagerLoginObserver(FlipboardManager manager, Observer observer) {
      super();
      this.manager = manager;
      this.observer = observer;
   }

   @Override
   public void notifySuccess(UserInfo info) {
      String uid = String.valueOf(info.userid);
      User newUser = new User(uid);
      newUser.updateAccounts(info.myServices, info.myReadLaterServices);
      newUser.setMagazines(info.magazines);
      // switchUser runs before loadMagazines and before the sync observer is added, so the new
      // user is already current when those run.
      this.manager.switchUser(newUser);
      newUser.loadMagazines();
      newUser.addSyncObserver(new FlipboardManagerLoginSyncObserver(this));
   }

   @Override
   public final void onError(int code, String message) {
      Resources resources = this.manager.appContext.getResources();
      // Codes 1102 and 1107 both give the wrong-credentials text, and 2100 sends SWITCHAROO with
      // no data. Any other code gets the generic text when the network is usable and the offline
      // text otherwise. In every failing case the server's message is replaced.
      switch(code) {
      case 1102:
      case 1107:
         message = resources.getString(R.string.login_wrong_credentials);
         this.observer.notify(this.manager, FlipboardManager$LoginMessage.FAILED, message);
         break;
      case 2100:
         this.observer.notify(this.manager, FlipboardManager$LoginMessage.SWITCHAROO, (Object)null);
         break;
      default:
         if(NetworkManager.sharedInstance.isUsable()) {
            message = resources.getString(R.string.login_failed_generic);
         } else {
            message = resources.getString(R.string.login_failed_offline);
         }

         this.observer.notify(this.manager, FlipboardManager$LoginMessage.FAILED, message);
      }
   }

   @Override
   public final void onMaintenance() {
      Resources resources = this.manager.appContext.getResources();
      this.observer.notify(this.manager, FlipboardManager$LoginMessage.FAILED, resources.getString(R.string.server_maintenance));
   }
}
