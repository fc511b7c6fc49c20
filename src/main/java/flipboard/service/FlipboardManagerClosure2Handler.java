package flipboard.service;

import android.os.Handler;
import android.os.Message;

import flipboard.util.Log;

class FlipboardManagerClosure2Handler extends Handler {
   final FlipboardManagerClosure2 thread;

   FlipboardManagerClosure2Handler(FlipboardManagerClosure2 thread) {
      super();
      this.thread = thread;
   }

   @Override
   public void handleMessage(Message message) {
      Log.mainLog.error("Message: %s entirely unexpected!", message);
   }
}
