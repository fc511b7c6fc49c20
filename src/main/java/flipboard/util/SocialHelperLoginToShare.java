/*
 * Dialog adapter that offers to log in to a service before sharing. Confirming starts the service
 * login activity with request code 201. When that activity returns with result code -1, the share
 * choices for the stored item and section are shown. Any other result does nothing here.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$ActivityResultListener;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelperLoginToShare extends FLDialogAdapter {
    final FlipboardActivity activity;
    final ConfigService service;
    final Section section;
    final FeedItem feedItem;

    SocialHelperLoginToShare(FlipboardActivity activity, ConfigService service, Section section, FeedItem feedItem) {
        this.activity = activity;
        this.service = service;
        this.section = section;
        this.feedItem = feedItem;
    }

    @Override
    public final void onPositive(DialogFragment fragment) {
        // The extras give the service id, tell the login screen not to open a section afterwards,
        // and pass along the origin string.
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.service.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
        this.activity.startActivityForResultWithListener(intent, 201, new FlipboardActivity$ActivityResultListener() {
            @Override
            public final void onActivityResult(int resultCode, Intent data) {
                if (resultCode == -1) {
                    SocialHelper.showShareChoices(activity, section, feedItem);
                }
            }
        });
    }
}
