/*
 * Handles the server's reply to a user-state fetch. It pushes the local state, takes the server's,
 * or leaves things as they are, then reports SYNC_SUCCEEDED. An unsuccessful reply or a request
 * failure reports SYNC_FAILED.
 */
package flipboard.service;

import flipboard.model.UserState;

class UserStateFetchObserver implements Flap$TypedResultObserver {

    final User user;

    UserStateFetchObserver(User user) {
        this.user = user;
    }

    @Override
    public void notifySuccess(Object result) {
        UserState response = (UserState) result;
        if (response.success) {
            if (response.empty()) {
                // An empty reply pushes the local state only if one exists.
                if (this.user.userState != null) {
                    this.user.pushUserState((User$StateChanger) null);
                }
            } else if (response.getRevision() < this.user.getRevision() || this.user.pendingState != null) {
                // a local change (such as a follow made before the account's first sync) is newer than the server's state
                this.user.pushUserState((User$StateChanger) null);
            } else {
                // Example: server revision 7 against local 5, with nothing pending, takes the
                // server's state. Server revision 4 pushes the local state instead.
                this.user.syncUserState(response);
            }
            User.reportSyncState(this.user, User$Message.SYNC_SUCCEEDED);
            return;
        }
        // A null errormessage becomes the text "null" through String.valueOf.
        notifyFailure(String.valueOf(response.errormessage));
    }

    @Override
    public void notifyFailure(String errorMessage) {
        User.reportSyncState(this.user, User$Message.SYNC_FAILED);
    }
}
