/*
 * Runnable that fills the profile fragment's magazine grid with a user's magazines, calling
 * getAllMagazines only when it runs.
 */
package flipboard.gui.section;

import flipboard.service.User;

class ProfileFragmentScrolling$UserObserver$ShowMagazines implements Runnable {
        ProfileFragmentScrolling$UserObserver$ShowMagazines(ProfileFragmentScrolling$UserObserver observer, User user) {
            this.observer = observer;
            this.user = user;
        }

        final ProfileFragmentScrolling$UserObserver observer;
        final User user;

        @Override
        public void run() {
            // Without a grid the magazines are not shown, and nothing tries again later.
            if (observer.fragment.magazineGrid != null) {
                observer.fragment.magazineGrid.setMagazines(this.user.getAllMagazines());
            }
        }
    }
