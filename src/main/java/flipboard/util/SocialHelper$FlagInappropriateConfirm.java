/*
 * Dialog adapter that acts on confirmation. It hides the item's source for the current user, posts
 * an ItemHidden event on the user's bus, and flags the item as "inappropriate" through Flap for
 * the stored section, with SocialHelper$FlagInappropriateConfirm$FlagResultObserver receiving the result.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.section.SectionFragment$ItemHidden;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

final class SocialHelper$FlagInappropriateConfirm extends FLDialogAdapter {

    final FeedItem item;
    final Section section;

    @Override
    public final void onPositive(DialogFragment dialog) {
        // The user passed to flagItem comes from SocialHelper.manager, while hiding and posting go
        // through FlipboardManager.instance.
        User user = SocialHelper.manager.user;
        FlipboardManager.instance.user.hideSourceURL(item);
        FlipboardManager.instance.user.bus.post(new SectionFragment$ItemHidden(item, R.string.item_hidden));
        SocialHelper.manager.getFlap().flagItem(user, section, item, null,
                                         "inappropriate", new SocialHelper$FlagInappropriateConfirm$FlagResultObserver(this));
    }

    SocialHelper$FlagInappropriateConfirm(FeedItem item, Section section) {
        super();
        this.item = item;
        this.section = section;
    }
}
