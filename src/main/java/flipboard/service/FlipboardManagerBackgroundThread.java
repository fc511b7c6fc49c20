/*
 * Gives the manager its background handler: the thread prepares a looper, creates the handler on
 * it and then loops.
 */
package flipboard.service;

import android.os.Looper;

class FlipboardManagerBackgroundThread extends Thread {
   final FlipboardManager manager;

   FlipboardManagerBackgroundThread(FlipboardManager manager, String name) {
      super(name);
      this.manager = manager;
   }

   @Override
   public void run() {
      // prepare must run before the handler is created, because a Handler binds to the looper of
      // the current thread.
      Looper.prepare();
      this.manager.handler = new FlipboardManagerBackgroundHandler(this);
      // 10 is Process.THREAD_PRIORITY_BACKGROUND.
      android.os.Process.setThreadPriority(10);
      Looper.loop();
   }
}
