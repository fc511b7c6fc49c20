package flipboard.service;

class UserClosure2 implements Runnable {

    final User user;

    UserClosure2(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        this.user.manager.accessDatabase("sections", new UserItemStorageCleaner(this.user));
    }
}
