package flipboard.service;

class UserSyncResultObserver implements Flap$TypedResultObserver {

    final UserClosure11 parent;

    UserSyncResultObserver(UserClosure11 parent) {
        this.parent = parent;
    }

    @Override
    public void notifySuccess(Object response) {
        User.access$3200(this.parent.user, User$Message.SYNC_SUCCEEDED);
    }

    @Override
    public void notifyFailure(String errorMessage) {
        User.access$3200(this.parent.user, User$Message.SYNC_FAILED);
    }
}
