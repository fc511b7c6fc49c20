/*
 * Reacts to section-and-account messages from FlipboardManager for one profile fragment: an
 * account update posts a job to the main thread carrying the current user and its "flipboard"
 * account, and account creation asks the fragment to rebuild its content view. Other messages are
 * ignored.
 */
package flipboard.gui.section;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.service.User;
import flipboard.util.Observer;

class ProfileFragmentScrolling$SectionsAndAccountObserver implements Observer {

    final ProfileFragmentScrolling fragment;

    ProfileFragmentScrolling$SectionsAndAccountObserver(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }

    @Override
    public void notify(Object observer, Object updateMessage, Object arg) {
        FlipboardManager$SectionsAndAccountMessage message = (FlipboardManager$SectionsAndAccountMessage) updateMessage;
        if (message == FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED) {
            final User user = FlipboardManager.instance.user;
            // The account is looked up before posting, so the job gets the value as it was when
            // the message arrived, null included.
            final Account account = user.getAccount("flipboard");

            FlipboardManager.instance.runOnMainThread(new ProfileFragmentScrolling$SectionsAndAccountObserver$ShowAccount(this, account, user));
        } else if (message == FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
            // Create and show actual user profile view
            fragment.reloadContentView();
        }
    }
}
