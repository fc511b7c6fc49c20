package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.UserMuteDomainChanger;

final class SocialHelperClosure29 extends FLDialogAdapter {
    final FeedItem feedItem;

    SocialHelperClosure29(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    @Override
    public final void onPositive(DialogFragment fragment) {
        User account = FlipboardManager.instance.user;
        String domain = this.feedItem.sourceDomain;
        account.pushUserState(new UserMuteDomainChanger(account, domain));
    }
}
