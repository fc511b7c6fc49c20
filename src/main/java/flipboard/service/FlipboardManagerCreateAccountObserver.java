/*
 * Finishes an account creation. On success the manager switches to a new User when the reply's
 * user id differs from the current one. The reply's service accounts and magazines are stored, and
 * then the caller and the manager's observers are told. Errors reach the caller as FAILED, or as
 * FAILED_WITH_MESSAGE when the code is 0.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.UserInfo;
import flipboard.util.Log;
import flipboard.util.Observer;

class FlipboardManagerCreateAccountObserver extends Flap$AccountRequestObserver {
   final FlipboardManager manager;
   final Observer observer;

   FlipboardManagerCreateAccountObserver(FlipboardManager manager, Observer observer) {
      super();
      this.manager = manager;
      this.observer = observer;
   }

   @Override
   public void notifySuccess(UserInfo info) {
      String uid = String.valueOf(info.userid);
      // A reply for the user already signed in keeps the current User object.
      if(!uid.equals(this.manager.user.uid)) {
         User newUser = new User(uid);
         this.manager.switchUser(newUser);
         newUser.addSyncObserver((Observer)null);
      }

      this.manager.user.updateAccounts(info.myServices, info.myReadLaterServices);
      this.manager.user.setMagazines(info.magazines);
      this.observer.notify(this.manager, FlipboardManager$CreateAccountMessage.SUCCEEDED, (Object)null);
      this.manager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, this.manager.user);
   }

   @Override
   public final void onError(int code, String message) {
      Log.mainLog.warn("failure [%s]: %s", Integer.valueOf(code), message);
      // With no usable network, the server's message is replaced by the no-network text and the
      // code is set to 0, so the caller gets FAILED_WITH_MESSAGE.
      if(!NetworkManager.sharedInstance.isUsable()) {
         message = this.manager.appContext.getResources().getString(R.string.no_network);
         code = 0;
      }

      if(code == 0) {
         this.observer.notify(this.manager, FlipboardManager$CreateAccountMessage.FAILED_WITH_MESSAGE, message);
      } else {
         this.observer.notify(this.manager, FlipboardManager$CreateAccountMessage.FAILED, message);
      }
   }
}
