package flipboard.service;

/**
 * Posts MAGAZINES_CHANGED with the user's magazines.
 */
class MagazinesChangedTask implements Runnable {
    final User user;

    MagazinesChangedTask(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        User.loadMagazinesFromDatabase(user);
        user.notifyObservers(User$Message.MAGAZINES_CHANGED, user.magazines);
    }
}
