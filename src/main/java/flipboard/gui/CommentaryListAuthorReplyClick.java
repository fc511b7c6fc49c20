/*
 * Menu-item listener that opens the section link menu for one commentary author, passing the
 * owning list's activity, section and item together with that author's section link and the
 * popover the menu came from.
 */
package flipboard.gui;

import android.view.MenuItem;

import flipboard.util.SocialHelper;

class CommentaryListAuthorReplyClick implements MenuItem.OnMenuItemClickListener {
    final CommentaryList commentaryList;
    final CommentaryList$AuthorDetails details;
    final FLPopoverWindow popover;

    CommentaryListAuthorReplyClick(CommentaryList commentaryList, CommentaryList$AuthorDetails details, FLPopoverWindow popover) {
        this.commentaryList = commentaryList;
        this.details = details;
        this.popover = popover;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SocialHelper.showSectionLinkMenu(this.commentaryList.activity, this.commentaryList.section, this.details.sectionLink, this.commentaryList.item, this.popover);
        // Returning true tells the menu that the click was consumed.
        return true;
    }
}
