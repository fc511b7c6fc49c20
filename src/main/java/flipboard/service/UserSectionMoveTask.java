/*
 * Runnable that pushes onto the user's state a UserSectionMover built from this task's from and
 * to.
 */
package flipboard.service;

class UserSectionMoveTask implements Runnable {

    final User user;
    final int from;
    final int to;

    UserSectionMoveTask(User user, int from, int to) {
        this.user = user;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        this.user.pushUserState(new UserSectionMover(this));
    }
}
