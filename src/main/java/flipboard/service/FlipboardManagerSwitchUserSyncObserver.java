/*
 * Reports a user switch as done once the new user's sync ends, whether it failed or succeeded. The
 * caller's observer gets LoginMessage.SUCCEEDED, and the manager's observers get
 * FLIPBOARD_ACCOUNT_LOGGED_IN. Any other user message is ignored.
 */
package flipboard.service;

import flipboard.util.Observer;

class FlipboardManagerSwitchUserSyncObserver implements Observer {
   final FlipboardManager manager;
   final Observer observer;

   FlipboardManagerSwitchUserSyncObserver(FlipboardManager manager, Observer observer) {
      this.manager = manager;
      this.observer = observer;
   }

   @Override
   public void notify(Object source, Object messageObject, Object data) {
      User$Message message = (User$Message)messageObject;
      switch(message) {
      case SYNC_FAILED:
      case SYNC_SUCCEEDED:
         this.observer.notify(this.manager, FlipboardManager$LoginMessage.SUCCEEDED, (Object)null);
         this.manager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, (Object)null);
         break;
      default:
         break;
      }
   }
}
