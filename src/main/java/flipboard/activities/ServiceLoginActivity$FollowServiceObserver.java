/*
 * Observer for a service follow. notify expects the FlipboardManager as source and the resulting
 * Section, possibly null, as message, and posts OpenSection to the main thread. The static
 * openSectionAndFinish is shared by OpenSection and the alert dismiss listener, so both paths end
 * the same way.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Observer;

class ServiceLoginActivity$FollowServiceObserver implements Observer {
    final ServiceLoginActivity activity;

    ServiceLoginActivity$FollowServiceObserver(ServiceLoginActivity activity) {
        super();
        this.activity = activity;
    }

    // Opens the new section if requested, then closes the login screen.
    static void openSectionAndFinish(ServiceLoginActivity$FollowServiceObserver observer) {
        // When viewSectionAfterSuccess is false, only finish runs. Otherwise activity.section must
        // be non-null, and the intent extras mark the source as "serviceSignIn" along with the
        // service id.
        if (observer.activity.viewSectionAfterSuccess) {
            Activity activity = observer.activity;
            Bundle bundle = new Bundle();
            bundle.putString("source", "serviceSignIn");
            bundle.putString("serviceIdentifier", observer.activity.service);
            activity.startActivity(observer.activity.section.getIntent(activity, bundle));
        }
        observer.activity.finish();
    }

    @Override
    public void notify(Object source, Object message, Object args) {
        // Both casts fail with ClassCastException if the notifier passes other types.
        FlipboardManager flipboard = (FlipboardManager) source;
        Section section = (Section) message;
        flipboard.runOnMainThread(new ServiceLoginActivity$FollowServiceObserver$OpenSection(this, section, flipboard));
    }
}
