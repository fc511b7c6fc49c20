/*
 * Runnable that adds the user's coverSection through addSection, passing false, true and null.
 */
package flipboard.service;

class UserCoverSectionAdder implements Runnable {

    final User user;

    UserCoverSectionAdder(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        this.user.addSection(this.user.coverSection, false, true, null);
    }
}
