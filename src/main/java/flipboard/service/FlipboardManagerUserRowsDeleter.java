/*
 * Deletes from this handler's table every row whose uid column equals the given user's uid, run as
 * one DatabaseHandler setUp step.
 */
package flipboard.service;

import flipboard.util.Log;

class FlipboardManagerUserRowsDeleter extends DatabaseHandler {
   final FlipboardManager manager;
   final User user;

   FlipboardManagerUserRowsDeleter(FlipboardManager manager, User user) {
      super();
      this.manager = manager;
      this.user = user;
   }

   @Override
   public final void setUp() {
      // The where clause binds the user's uid as its only argument, so rows of other users in
      // tableName stay. The returned count is kept in deleted.
      int deleted = this.deleteRows("uid = ?", new String[]{this.user.uid});
      Log log = FlipboardManager.serviceLog;
      Object[] logArgs = new Object[]{Integer.valueOf(deleted), this.user, this.tableName};
   }
}
