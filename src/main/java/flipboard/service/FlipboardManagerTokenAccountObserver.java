/*
 * Handles the answer to an account-creation request. On success it keeps the current user if the
 * returned id matches, and otherwise builds and switches to a new User. Either way the accounts
 * are updated and FLIPBOARD_ACCOUNT_CREATED is broadcast with the user. The caller's observer then
 * gets SUCCEEDED with the UserInfo. Any error is passed on as FAILED with an ErrorData.
 */
package flipboard.service;

import flipboard.model.UserInfo;
import flipboard.util.Observer;

class FlipboardManagerTokenAccountObserver extends Flap$AccountRequestObserver {
   final FlipboardManager manager;
   final Observer observer;

   FlipboardManagerTokenAccountObserver(FlipboardManager manager, Observer observer) {
      super();
      this.manager = manager;
      this.observer = observer;
   }

   @Override
   public void notifySuccess(UserInfo info) {
      String uid = String.valueOf(info.userid);
      User user = FlipboardManager.instance.user;
      // Comparing ids keeps the current user in place when the server returns that same user.
      if(!uid.equals(user.uid)) {
         user = new User(uid);
         FlipboardManager.instance.switchUser(user);
         user.addSyncObserver((Observer)null);
      }

      user.updateAccounts(info.myServices, info.myReadLaterServices);
      this.manager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, user);
      this.observer.notify(FlipboardManager.instance, FlipboardManager$CreateAccountMessage.SUCCEEDED, info);
   }

   @Override
   public final void onError(int code, String message) {
      this.observer.notify(FlipboardManager.instance, FlipboardManager$CreateAccountMessage.FAILED, new Flap$ErrorData(code, message));
   }
}
