/*
 * Handler made on the background thread's looper. Posted Runnables run without reaching
 * handleMessage, so any Message that does reach it is logged as an error and dropped.
 */
package flipboard.service;

import android.os.Handler;
import android.os.Message;

import flipboard.util.Log;

class FlipboardManagerBackgroundHandler extends Handler {
   final FlipboardManagerBackgroundThread thread;

   FlipboardManagerBackgroundHandler(FlipboardManagerBackgroundThread thread) {
      super();
      this.thread = thread;
   }

   @Override
   public void handleMessage(Message message) {
      Log.mainLog.error("Message: %s entirely unexpected!", message);
   }
}
