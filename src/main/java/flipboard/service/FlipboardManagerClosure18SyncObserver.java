package flipboard.service;

import flipboard.util.Observer;

class FlipboardManagerClosure18SyncObserver implements Observer {
   final FlipboardManagerClosure18 login;

   FlipboardManagerClosure18SyncObserver(FlipboardManagerClosure18 login) {
      this.login = login;
   }

   @Override
   public void notify(Object source, Object messageObject, Object data) {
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
