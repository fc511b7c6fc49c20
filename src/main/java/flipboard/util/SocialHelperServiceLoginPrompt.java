/*
 * Dialog adapter that asks the user to log in to a service and reports the outcome to a
 * ServiceLoginObserver. Confirming starts the service login activity with request code 0. When it
 * returns -1, the observer is told whether the user now has an account for the service. Negative
 * and cancel are empty overrides, so in those cases the observer hears nothing.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$ActivityResultListener;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;

final class SocialHelperServiceLoginPrompt extends FLDialogAdapter {
    final FlipboardActivity activity;
    final ConfigService service;
    final SocialHelper.ServiceLoginObserver observer;

    SocialHelperServiceLoginPrompt(FlipboardActivity flipboardActivity, ConfigService service, SocialHelper.ServiceLoginObserver serviceLoginObserver) {
        this.activity = flipboardActivity;
        this.service = service;
        this.observer = serviceLoginObserver;
    }

    @Override
    public final void onPositive(DialogFragment fragment) {
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.service.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
        this.activity.startActivityForResultWithListener(intent, 0, new FlipboardActivity$ActivityResultListener() {
            @Override
            public final void onActivityResult(int resultCode, Intent data) {
                // Any other result code skips the observer entirely.
                if (resultCode == -1) {
                    // A -1 result alone is not taken as success: loggedIn is true only when
                    // getAccount for the service id returns non-null.
                    observer.onServiceLogin(SocialHelper.manager.user.getAccount(service.id) != null, service);
                }
            }
        });
    }

    @Override
    public final void onNegative(DialogFragment fragment) {
    }

    @Override
    public final void onCancel(DialogFragment fragment) {
    }
}
