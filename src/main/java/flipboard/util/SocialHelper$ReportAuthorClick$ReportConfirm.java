/*
 * Handles confirmation of the report-user dialog built by SocialHelper$ReportAuthorClick. It hides the item's
 * source for the current user, posts an ItemHidden event on the user's bus, and sends a
 * "reportUser" flag for the item through Flap. It then adds the item's author to the user's muted
 * authors.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.section.SectionFragment$ItemHidden;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.Collections;

class SocialHelper$ReportAuthorClick$ReportConfirm extends FLDialogAdapter {

    /**
     * Outer click listener whose item and section fields supply every value used here.
     */
    final SocialHelper$ReportAuthorClick parent;

    SocialHelper$ReportAuthorClick$ReportConfirm(SocialHelper$ReportAuthorClick reportClick)
    {
        super();
        parent = reportClick;
    }

    @Override
    public final void onPositive(DialogFragment dialog)
    {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        User user = flipboardManager.user;
        FlipboardManager.instance.user.hideSourceURL(parent.item);
        FlipboardManager.instance.user.bus.post(new SectionFragment$ItemHidden(parent.item, R.string.item_hidden));
        // Flagging uses the user read at the start of the method, and SocialHelperReportAuthorFlagObserver receives
        // the result with a reference to this adapter.
        flipboardManager.getFlap().flagItem(user, parent.section, parent.item, null, "reportUser", new SocialHelperReportAuthorFlagObserver(this));
        // Also mute the reported author
        UserState$MutedAuthor mutedAuthor = new UserState$MutedAuthor();
        mutedAuthor.authorUsername = parent.item.authorUsername;
        mutedAuthor.authorDisplayName = parent.item.authorDisplayName;
        mutedAuthor.serviceName = parent.item.service;
        // The muted author is built from the item's author username, display name and service, and
        // is passed as a one-element list with null as the second argument.
        user.addMutedAuthors(Collections.singletonList(mutedAuthor), null);
    }

}
