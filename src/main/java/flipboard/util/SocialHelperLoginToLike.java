/*
 * Dialog adapter that asks the user to log in to a service before a like is kept. Declining,
 * cancelling or a failed login all revert the item with setLiked(!wasLiked). A successful login
 * hands the same service, item and section to maybeShowImplicitShare.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$ActivityResultListener;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelperLoginToLike extends FLDialogAdapter {
    final FeedItem feedItem;
    final boolean wasLiked;
    final ConfigService service;
    final FlipboardActivity activity;
    final Section section;

    SocialHelperLoginToLike(FeedItem feedItem, ConfigService service, FlipboardActivity activity, Section section) {
        this.feedItem = feedItem;
        // Always true, so every revert sets the item to not liked, and maybeShowImplicitShare
        // always receives true.
        this.wasLiked = true;
        this.service = service;
        this.activity = activity;
        this.section = section;
    }

    @Override
    public final void onNegative(DialogFragment fragment) {
        this.feedItem.setLiked(!this.wasLiked);
    }

    @Override
    public final void onPositive(DialogFragment fragment) {
        // For this one service id the home screen opens instead of the login activity, no result
        // listener is registered, and the item keeps its current liked state.
        if (this.service.id.equals("flipboard")) {
            ActivityUtil.openHomeScreen((Activity) this.activity);
            return;
        }
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.service.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
        this.activity.startActivityForResultWithListener(intent, 201, new FlipboardActivity$ActivityResultListener() {
            @Override
            public final void onActivityResult(int resultCode, Intent data) {
                // Any result code other than -1 counts as a failed login and reverts the like.
                if (resultCode == -1) {
                    SocialHelper.maybeShowImplicitShare(service, feedItem, wasLiked, activity, section);
                } else {
                    feedItem.setLiked(!wasLiked);
                }
            }
        });
    }

    @Override
    public final void onCancel(DialogFragment fragment) {
        this.feedItem.setLiked(!this.wasLiked);
    }
}
