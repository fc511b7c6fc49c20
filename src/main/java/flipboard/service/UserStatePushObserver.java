/*
 * Handles the server's reply to an upload of the user's state. An accepted reply makes the
 * uploaded state current with the server's revision, saves it and reports SYNC_SUCCEEDED. A
 * rejected reply fetches the user info again instead, and a failed request reports SYNC_FAILED.
 */
package flipboard.service;

import flipboard.model.UserState;

class UserStatePushObserver implements Flap$TypedResultObserver {

    final User user;
    final UserState state;

    UserStatePushObserver(User user, UserState state) {
        this.user = user;
        this.state = state;
    }

    @Override
    public void notifySuccess(Object result) {
        UserState response = (UserState) result;
        if (response.success) {
            this.user.userState = this.state;
            this.user.userState.state.revision = response.revision;
            this.user.saveUserState();
            User.reportSyncState(this.user, User$Message.SYNC_SUCCEEDED);
            // Gives each section the position of its list index; for example, a section at index 2
            // with position 5 gets 2.
            for (int index = this.user.sections.size() - 1; index >= 0; index--) {
                Section section = this.user.sections.get(index);
                if (section.position != index) {
                    section.position = index;
                }
            }
            return;
        }
        this.user.fetchUserInfo(new UserSyncResultObserver(this));
    }

    @Override
    public void notifyFailure(String errorMessage) {
        User.reportSyncState(this.user, User$Message.SYNC_FAILED);
    }
}
