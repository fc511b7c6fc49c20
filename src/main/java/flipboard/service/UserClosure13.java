package flipboard.service;

class UserClosure13 implements Runnable {

    final User user;

    UserClosure13(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        if (this.user.pendingState != null) {
            User.access$3100(this.user, this.user.pendingState);
        } else if (!this.user.uid.equals(this.user.manager.user.uid)) {
            this.user.manager.refreshUserData(this.user);
        }
    }
}
