/*
 * Relays a user's messages to the manager's observers as SectionsAndAccountMessage values.
 * SECTIONS_CHANGED goes out with no data. ACCOUNT_ADDED becomes ADD_ACCOUNT and ACCOUNT_REMOVED
 * becomes REMOVE_ACCOUNT, and these carry the message's data, as does MAGAZINES_CHANGED. Any other
 * user message is dropped.
 */
package flipboard.service;

import flipboard.util.Log;
import flipboard.util.Observer;

class FlipboardManagerUserMessageForwarder implements Observer {
   final FlipboardManager manager;

   FlipboardManagerUserMessageForwarder(FlipboardManager manager) {
      this.manager = manager;
   }

   @Override
   public void notify(Object source, Object messageObject, Object data) {
      // A message of another type makes this cast throw ClassCastException, and a null message
      // makes the switch throw NullPointerException.
      User$Message message = (User$Message)messageObject;
      switch(message) {
      case SECTIONS_CHANGED:
         this.manager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.SECTIONS_CHANGED, (Object)null);
         break;
      case ACCOUNT_ADDED: {
         Log log = FlipboardManager.serviceLog;
         Object[] logArgs = new Object[]{data};
         this.manager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.ADD_ACCOUNT, data);
         break;
      }
      case ACCOUNT_REMOVED: {
         Log log = FlipboardManager.serviceLog;
         Object[] logArgs = new Object[]{data};
         this.manager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.REMOVE_ACCOUNT, data);
         break;
      }
      case MAGAZINES_CHANGED:
         this.manager.observableProxy.notifyObservers(FlipboardManager$SectionsAndAccountMessage.MAGAZINES_CHANGED, data);
         break;
      default:
         break;
      }

   }
}
