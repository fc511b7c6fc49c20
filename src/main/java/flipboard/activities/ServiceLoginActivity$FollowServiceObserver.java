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
    static void openSectionAndFinish(ServiceLoginActivity$FollowServiceObserver o) {
        if (o.activity.viewSectionAfterSuccess) {
            Activity activity = o.activity;
            Bundle bundle = new Bundle();
            bundle.putString("source", "serviceSignIn");
            bundle.putString("serviceIdentifier", o.activity.service);
            activity.startActivity(o.activity.section.getIntent(activity, bundle));
        }
        o.activity.finish();
    }

    @Override
    public void notify(Object obj1, Object obj2, Object args) {
        FlipboardManager flipboard = (FlipboardManager) obj1;
        Section section = (Section) obj2;
        flipboard.runOnMainThread(new ServiceLoginActivity$FollowServiceObserver$OpenSection(this, section, flipboard));
    }
}
