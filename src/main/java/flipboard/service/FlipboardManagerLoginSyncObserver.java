/*
 * Completes a login once the new user's sync ends. On SYNC_FAILED as well as SYNC_SUCCEEDED, it
 * tells the login's observer SUCCEEDED and broadcasts FLIPBOARD_ACCOUNT_LOGGED_IN. Any other user
 * message is ignored.
 */
package flipboard.service;

import flipboard.util.Observer;

class FlipboardManagerLoginSyncObserver implements Observer {
   final FlipboardManagerLoginObserver login;

   FlipboardManagerLoginSyncObserver(FlipboardManagerLoginObserver login) {
      this.login = login;
   }

   @Override
   public void notify(Object source, Object messageObject, Object data) {
      // A message of another type makes this cast throw ClassCastException.
      User$Message message = (User$Message)messageObject;
      switch(message) {
      case SYNC_FAILED:
      case SYNC_SUCCEEDED:
         this.login.observer.notify(this.login.manager, FlipboardManager$LoginMessage.SUCCEEDED, (Object)null);
         this.login.manager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, (Object)null);
         break;
      default:
         break;
      }
   }
}
