/*
 * Dialog adapter that, when confirmed, mutes the item's source domain by pushing a
 * UserMuteDomainChanger onto the current user's state.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.UserMuteDomainChanger;

final class SocialHelperMuteSourceConfirm extends FLDialogAdapter {
    final FeedItem feedItem;

    SocialHelperMuteSourceConfirm(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    @Override
    public final void onPositive(DialogFragment fragment) {
        User user = FlipboardManager.instance.user;
        // The domain is read when the user confirms, not when the dialog was built.
        String domain = this.feedItem.sourceDomain;
        user.pushUserState(new UserMuteDomainChanger(user, domain));
    }
}
