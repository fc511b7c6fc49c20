package flipboard.service;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.model.FLObject;

// Observes a social request that the server may answer with "relogin": then the user is sent to the service's login.
public abstract class ServiceReloginObserver implements Flap$TypedResultObserver<FLObject> {

    protected abstract FlipboardActivity getActivity();

    public void reloginToService(String service, String message) {
        final FlipboardActivity activity = getActivity();
        if (activity != null) {
            final Intent intent = new Intent(activity, ServiceLoginActivity.class).putExtra("service", service)
                    .putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginRelogin");
            FlipboardManager.instance.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        }
    }
}
