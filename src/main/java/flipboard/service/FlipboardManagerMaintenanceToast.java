package flipboard.service;

import flipboard.gui.FLToast;

class FlipboardManagerMaintenanceToast implements Runnable {
   final FlipboardManager manager;

   FlipboardManagerMaintenanceToast(FlipboardManager manager) {
      this.manager = manager;
   }

   @Override
   public void run() {
      FLToast toast = FlipboardManager.getToast(this.manager);
      toast.setText(2131690353);
      toast.show();
   }
}
