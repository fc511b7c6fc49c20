/*
 * Chains the step after the api client id arrives. On success the manager requests an api token
 * and passes the caller's observer on, so the caller hears about the token and not the client id.
 * A failure goes straight to the caller.
 */
package flipboard.service;

import flipboard.util.Log;

class FlipboardManagerApiClientIdObserver implements Flap$TypedResultObserver {
   final FlipboardManager manager;
   final Flap$TypedResultObserver observer;

   FlipboardManagerApiClientIdObserver(FlipboardManager manager, Flap$TypedResultObserver observer) {
      this.manager = manager;
      this.observer = observer;
   }

   @Override
   public void notifyFailure(String message) {
      if(this.observer != null) {
         this.observer.notifyFailure(message);
      }
   }

   @Override
   public void notifySuccess(Object result) {
      Log.logApi(Log.Level.DEBUG, "Got api client id", new Object[0]);
      this.manager.requestApiToken(this.observer);
   }
}
