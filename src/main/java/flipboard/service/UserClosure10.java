package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.model.UserState;

import java.util.TimerTask;

class UserClosure10 extends TimerTask {

    final User user;

    UserClosure10(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        if (NetworkManager.sharedInstance.isUsable()) {
            synchronized (this.user.syncLock) {
                // only the most recently scheduled task performs the sync
                if (this == this.user.syncTask) {
                    User.access$4100(this.user);
                    UserState state = this.user.pendingState;
                    User.access$4300(this.user);
                    this.user.lastSyncTime = 0L;
                    User.access$3100(this.user, state);
                }
            }
        }
    }
}
