/*
 * Forwards every user notification, whatever its message, to the main thread, where the page
 * refreshes its account header from the notifying user.
 */
package flipboard.gui.toc;

import flipboard.service.User$Message;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.Observer;

class UserObserver implements Observer<User, User$Message, Object> {
    final TOCPage page;

    UserObserver(TOCPage page) {
        this.page = page;
    }

    @Override
    public void notify(final User object, User$Message message, Object value) {
        // The message and extra value are ignored; only the user object is passed on.
        FlipboardManager.instance.runOnMainThread(new UserRunnable(this, object));
    }
}
