/*
 * Timer task that uploads the user's pending state, but only while the network is usable. Under
 * the user's sync lock it clears the scheduled task and the pending state, resets lastSyncTime,
 * then uploads the state that it took.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.model.UserState;

import java.util.TimerTask;

class UserSyncTask extends TimerTask {

    final User user;

    UserSyncTask(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        if (NetworkManager.sharedInstance.isUsable()) {
            synchronized (this.user.syncLock) {
                // only the most recently scheduled task performs the sync
                if (this == this.user.syncTask) {
                    User.clearSyncTask(this.user);
                    UserState state = this.user.pendingState;
                    User.clearPendingState(this.user);
                    // Zero marks that no sync is waiting; saved as syncNeeded 0, it starts no push
                    // when the state is read back.
                    this.user.lastSyncTime = 0L;
                    User.uploadUserState(this.user, state);
                }
            }
        }
    }
}
