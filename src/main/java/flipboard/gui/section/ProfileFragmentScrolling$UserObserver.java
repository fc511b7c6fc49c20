/*
 * Watches the user for magazine changes and, on MAGAZINES_CHANGED, posts a job to the main thread
 * with the changed user; every other user message is ignored.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.util.Observer;

class ProfileFragmentScrolling$UserObserver implements Observer {
    final ProfileFragmentScrolling fragment;

    ProfileFragmentScrolling$UserObserver(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }

    @Override
    public void notify(Object observable, Object updateMessage, Object arg) {
        // The changed user comes from the observable argument rather than from FlipboardManager.
        final User user = (User) observable;
        User$Message message = (User$Message) updateMessage;
        if (message == User$Message.MAGAZINES_CHANGED) {
            FlipboardManager.instance.runOnMainThread(new ProfileFragmentScrolling$UserObserver$ShowMagazines(this, user));
        }
    }
}
