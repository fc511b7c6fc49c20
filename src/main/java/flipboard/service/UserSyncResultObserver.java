/*
 * Reports the outcome of a sync to the parent's user: SYNC_SUCCEEDED on success and SYNC_FAILED on
 * failure, ignoring the response and error text.
 */
package flipboard.service;

class UserSyncResultObserver implements Flap$TypedResultObserver {

    final UserStatePushObserver parent;

    UserSyncResultObserver(UserStatePushObserver parent) {
        this.parent = parent;
    }

    @Override
    public void notifySuccess(Object response) {
        User.reportSyncState(this.parent.user, User$Message.SYNC_SUCCEEDED);
    }

    @Override
    public void notifyFailure(String errorMessage) {
        User.reportSyncState(this.parent.user, User$Message.SYNC_FAILED);
    }
}
