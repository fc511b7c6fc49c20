package flipboard.service;

import flipboard.gui.FLToast;

class FlipboardManagerClosure21 implements Runnable {
   final FlipboardManager manager;

   FlipboardManagerClosure21(FlipboardManager manager) {
      this.manager = manager;
   }

   @Override
   public void run() {
      FLToast toast = FlipboardManager.access$4500(this.manager);
      toast.setText(2131690353);
      toast.show();
   }
}
