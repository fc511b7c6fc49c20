package flipboard.service;

class UserClosure21 implements Runnable {

    final User user;

    UserClosure21(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        this.user.addSection(this.user.coverSection, false, true, null);
    }
}
