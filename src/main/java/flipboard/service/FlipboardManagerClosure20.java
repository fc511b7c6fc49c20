package flipboard.service;

import flipboard.activities.FlipboardActivity;

class FlipboardManagerClosure20 implements Runnable {
   final FlipboardManager manager;

   FlipboardManagerClosure20(FlipboardManager manager) {
      this.manager = manager;
   }

   @Override
   public void run() {
      this.manager.logoutAndRestart((FlipboardActivity)null);
   }
}
