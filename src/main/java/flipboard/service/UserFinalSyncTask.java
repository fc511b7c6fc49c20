/*
 * Uploads the user's pending state if there is one. Otherwise, when this user's uid differs from
 * the manager's current user, it asks the manager to refresh that user's data.
 */
package flipboard.service;

class UserFinalSyncTask implements Runnable {

    final User user;

    UserFinalSyncTask(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        if (this.user.pendingState != null) {
            User.uploadUserState(this.user, this.user.pendingState);
        } else if (!this.user.uid.equals(this.user.manager.user.uid)) {
            this.user.manager.refreshUserData(this.user);
        }
    }
}
