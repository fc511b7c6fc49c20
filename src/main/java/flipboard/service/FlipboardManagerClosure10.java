package flipboard.service;

import android.app.Activity;

import flipboard.activities.FlipboardActivity;
import flipboard.util.AppStateHelper;
import flipboard.util.Observer;

class FlipboardManagerClosure10 implements Observer {
   final FlipboardManager manager;

   FlipboardManagerClosure10(FlipboardManager manager) {
      this.manager = manager;
   }

   @Override
   public void notify(Object source, Object messageObject, Object data) {
      AppStateHelper.Message message = (AppStateHelper.Message)messageObject;
      Activity activity = (Activity)data;
      if(message == AppStateHelper.Message.BACKGROUNDED) {
         FlipboardManager.access$3600(this.manager, (FlipboardActivity)activity);
      } else if(message == AppStateHelper.Message.FOREGROUNDED) {
         FlipboardManager.access$4000(this.manager, (FlipboardActivity)activity);
      }

   }
}
