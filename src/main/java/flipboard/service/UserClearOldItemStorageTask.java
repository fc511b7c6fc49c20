/*
 * Runnable that has the manager open the sections table and run UserItemStorageCleaner for this
 * user.
 */
package flipboard.service;

class UserClearOldItemStorageTask implements Runnable {

    final User user;

    UserClearOldItemStorageTask(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        this.user.manager.accessDatabase("sections", new UserItemStorageCleaner(this.user));
    }
}
