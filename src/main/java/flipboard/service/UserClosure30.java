package flipboard.service;

class UserClosure30 implements Runnable {

    final User user;
    final int from;
    final int to;

    UserClosure30(User user, int from, int to) {
        this.user = user;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        this.user.pushUserState(new UserSectionMover(this));
    }
}
