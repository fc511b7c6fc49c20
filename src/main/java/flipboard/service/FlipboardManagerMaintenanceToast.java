/*
 * Runnable that puts the server-maintenance text on the toast returned by
 * FlipboardManager.getToast and shows it.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.gui.FLToast;

class FlipboardManagerMaintenanceToast implements Runnable {
   final FlipboardManager manager;

   FlipboardManagerMaintenanceToast(FlipboardManager manager) {
      this.manager = manager;
   }

   @Override
   public void run() {
      FLToast toast = FlipboardManager.getToast(this.manager);
      toast.setText(R.string.server_maintenance);
      toast.show();
   }
}
