package flipboard.service;

class FlipboardManagerClosure23 implements Runnable {
   final FlipboardManager manager;
   final User user;

   FlipboardManagerClosure23(FlipboardManager manager, User user) {
      this.manager = manager;
      this.user = user;
   }

   @Override
   public void run() {
      this.manager.refreshUserData(this.user);
   }
}
