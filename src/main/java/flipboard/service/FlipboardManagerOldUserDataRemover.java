/*
 * Runnable that calls refreshUserData for the user captured at construction, so that user is used
 * even if the current user changes before it runs.
 */
package flipboard.service;

class FlipboardManagerOldUserDataRemover implements Runnable {
   final FlipboardManager manager;
   final User user;

   FlipboardManagerOldUserDataRemover(FlipboardManager manager, User user) {
      this.manager = manager;
      this.user = user;
   }

   @Override
   public void run() {
      this.manager.refreshUserData(this.user);
   }
}
