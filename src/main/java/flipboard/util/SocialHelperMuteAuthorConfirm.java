/*
 * Dialog adapter that mutes the item's author for the current user when confirmed. The
 * shareWithSection flag decides whether the stored section is passed along or the mute is made
 * with a null section.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

final class SocialHelperMuteAuthorConfirm extends FLDialogAdapter {
    final boolean shareWithSection;
    final FeedItem feedItem;
    final Section section;

    SocialHelperMuteAuthorConfirm(boolean shareWithSection, FeedItem feedItem, Section section) {
        this.shareWithSection = shareWithSection;
        this.feedItem = feedItem;
        this.section = section;
    }

    @Override
    public final void onPositive(DialogFragment fragment) {
        User user = FlipboardManager.instance.user;
        // With the flag false the stored section is ignored, even when it is set.
        if (this.shareWithSection) {
            user.muteAuthor(this.feedItem, this.section);
        } else {
            user.muteAuthor(this.feedItem, (Section) null);
        }
    }
}
