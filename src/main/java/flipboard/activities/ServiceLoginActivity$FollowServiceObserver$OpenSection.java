package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Main-thread step that runs after following a service has produced a section, either opening that
 * section or closing the login screen.
 */
class ServiceLoginActivity$FollowServiceObserver$OpenSection implements Runnable {
    final ServiceLoginActivity$FollowServiceObserver outer;
    final Section section;
    final FlipboardManager manager;

    ServiceLoginActivity$FollowServiceObserver$OpenSection(ServiceLoginActivity$FollowServiceObserver observer, Section section, FlipboardManager manager) {
        outer = observer;
        this.section = section;
        this.manager = manager;
    }

    @Override
    public void run() {
        // When the activity is not resumed nothing happens and it stays open.
        if (outer.activity.resumed) {
            // A null section finishes the activity without opening anything.
            if (section != null) {
                // Stored first because openSectionAndFinish reads activity.section.
                outer.activity.section = section;
                // A true return means an alert is showing and its dismiss listener will open the
                // section; false means the section opens right away.
                if (!manager.tryShowLimitedAccessAlert(outer.activity, outer.activity.service, false, new ServiceLoginActivity$FollowServiceObserver$OpenSection$AlertDismissListener(this))) {
                    ServiceLoginActivity$FollowServiceObserver.openSectionAndFinish(outer);
                }
            } else {
                outer.activity.finish();
            }
        }
    }
}
