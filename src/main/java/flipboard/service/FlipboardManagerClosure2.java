package flipboard.service;

import android.os.Looper;

class FlipboardManagerClosure2 extends Thread {
   final FlipboardManager manager;

   FlipboardManagerClosure2(FlipboardManager manager, String name) {
      super(name);
      this.manager = manager;
   }

   @Override
   public void run() {
      Looper.prepare();
      this.manager.handler = new FlipboardManagerClosure2Handler(this);
      android.os.Process.setThreadPriority(10);
      Looper.loop();
   }
}
