/*
 * Dialog adapter for the implicit-share question asked before a like or unlike. Either answer is
 * stored in a static flag and in the preferences under the same key name. The like or unlike then
 * goes ahead with the values captured at construction.
 */
package flipboard.util;

import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.settings.Facebook;

final class SocialHelperImplicitShareChoice extends FLDialogAdapter {
    final SharedPreferences preferences;
    final ConfigService service;
    final FeedItem feedItem;
    /**
     * Passed unchanged to performLikeUnlike as its like-or-unlike argument.
     */
    final boolean implicitShare;
    final FlipboardActivity activity;
    final Section section;

    SocialHelperImplicitShareChoice(SharedPreferences sharedPreferences, ConfigService service, FeedItem feedItem, boolean implicitShare, FlipboardActivity flipboardActivity, Section section) {
        this.preferences = sharedPreferences;
        this.service = service;
        this.feedItem = feedItem;
        this.implicitShare = implicitShare;
        this.activity = flipboardActivity;
        this.section = section;
    }

    @Override
    public final void onPositive(DialogFragment fragment) {
        saveImplicitShare(true);
    }

    @Override
    public final void onNegative(DialogFragment fragment) {
        saveImplicitShare(false);
    }

    /**
     * The positive and negative buttons both end here. The static field is written first, and
     * apply() saves the preference asynchronously, so code in this process sees the choice at once
     * while the disk write may still be pending.
     */
    private void saveImplicitShare(boolean shouldShare) {
        Facebook.implicit_share_facebook = shouldShare;
        this.preferences.edit().putBoolean("implicit_share_facebook", shouldShare).apply();
        SocialHelper.performLikeUnlike(this.service, this.feedItem, this.implicitShare, this.activity, this.section);
    }
}
