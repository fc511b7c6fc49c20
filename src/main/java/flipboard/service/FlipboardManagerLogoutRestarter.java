/*
 * Runnable that logs the user out and restarts through the manager, passing no activity.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;

class FlipboardManagerLogoutRestarter implements Runnable {
   final FlipboardManager manager;

   FlipboardManagerLogoutRestarter(FlipboardManager manager) {
      this.manager = manager;
   }

   @Override
   public void run() {
      this.manager.logoutAndRestart((FlipboardActivity)null);
   }
}
