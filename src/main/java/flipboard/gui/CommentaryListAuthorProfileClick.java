/*
 * Click handler for a comment author's popover. When the tap is on its anchor view and the list is
 * not mid-scroll, it closes the popover and opens the author's section from its link. The open is
 * tagged with source "authorPopover" and the current section's remote id.
 */
package flipboard.gui;

import android.os.Bundle;
import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

class CommentaryListAuthorProfileClick implements View.OnClickListener {
    final CommentaryList commentaryList;
    final View anchorView;
    final FLPopoverWindow popover;
    final CommentaryList$AuthorDetails details;

    CommentaryListAuthorProfileClick(CommentaryList commentaryList, View anchorView, FLPopoverWindow popover, CommentaryList$AuthorDetails details) {
        this.commentaryList = commentaryList;
        this.anchorView = anchorView;
        this.popover = popover;
        this.details = details;
    }

    @Override
    public void onClick(View clickedView) {
        // Taps during a touch scroll are ignored, as are clicks delivered from any other view.
        if (!FlipboardManager.instance.isTouchScrolling() && clickedView == this.anchorView) {
            this.popover.dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("source", "authorPopover");
            bundle.putString("originSectionIdentifier", this.commentaryList.section.tocSection.remoteid);
            SocialHelper.openSectionFromContext(new Section(this.details.sectionLink), this.commentaryList.activity, bundle);
        }
    }
}
