/*
 * Routes the app state helper's messages to the manager. BACKGROUNDED and FOREGROUNDED call the
 * manager's matching static handlers with the activity involved, and other messages are ignored.
 * The data argument must be a FlipboardActivity, since it is cast to one.
 */
package flipboard.service;

import android.app.Activity;

import flipboard.activities.FlipboardActivity;
import flipboard.util.AppStateHelper;
import flipboard.util.Observer;

class FlipboardManagerAppStateObserver implements Observer {
   final FlipboardManager manager;

   FlipboardManagerAppStateObserver(FlipboardManager manager) {
      this.manager = manager;
   }

   @Override
   public void notify(Object source, Object messageObject, Object data) {
      AppStateHelper.Message message = (AppStateHelper.Message)messageObject;
      Activity activity = (Activity)data;
      if(message == AppStateHelper.Message.BACKGROUNDED) {
         FlipboardManager.onAppBackgrounded(this.manager, (FlipboardActivity)activity);
      } else if(message == AppStateHelper.Message.FOREGROUNDED) {
         FlipboardManager.onAppForegrounded(this.manager, (FlipboardActivity)activity);
      }

   }
}
