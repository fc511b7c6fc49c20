/*
 * Runnable holding an account and a user, captured when it is built. When run, it shows them in
 * the profile fragment's header view, passing the account and the user's uid.
 */
package flipboard.gui.section;

import flipboard.service.Account;
import flipboard.service.User;

class ProfileFragmentScrolling$SectionsAndAccountObserver$ShowAccount implements Runnable {
        ProfileFragmentScrolling$SectionsAndAccountObserver$ShowAccount(ProfileFragmentScrolling$SectionsAndAccountObserver observer, Account account, User user) {
            this.observer = observer;
            this.account = account;
            this.user = user;
        }

        final ProfileFragmentScrolling$SectionsAndAccountObserver observer;
        final Account account;
        final User user;

        @Override
        public void run() {
            // If the header view doesn't exist yet, or no longer does, the update is dropped
            // rather than saved for later.
            if (observer.fragment.headerView != null) {
                observer.fragment.headerView.setAccount(this.account, this.user.uid);
            }
        }
    }
