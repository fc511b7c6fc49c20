/*
 * Main-thread task that refreshes a page's account name, icon and magazine label from the given
 * user.
 */
package flipboard.gui.toc;

import flipboard.service.User;

class UserRunnable implements Runnable {
    final UserObserver observer;
    final User user;

    UserRunnable(UserObserver userObserver, User object) {
        this.observer = userObserver;
        this.user = object;
    }

    @Override
    public void run() {
        observer.page.updateAccount(user);
    }
}
