/*
 * Menu-item listener that asks for confirmation before a comment is removed. It builds an alert
 * dialog with remove and cancel buttons, routes the dialog's result to a
 * RemoveCommentDialogAdapter that wraps this listener, and shows the dialog through the activity's
 * support fragment manager.
 */
package flipboard.gui;

import android.view.MenuItem;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

class CommentaryListRemoveCommentClick implements MenuItem.OnMenuItemClickListener {
    final CommentaryList commentaryList;
    final CommentaryList$Comment comment;

    CommentaryListRemoveCommentClick(CommentaryList commentaryList, CommentaryList$Comment comment) {
        this.commentaryList = commentaryList;
        this.comment = comment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
        dialogFragment.setTitleResId(R.string.remove_comment_title);
        dialogFragment.setTitle(R.string.remove_comment_message);
        dialogFragment.setPositiveTextResId(R.string.remove);
        dialogFragment.setNegativeTextResId(R.string.cancel);
        dialogFragment.listener = new RemoveCommentDialogAdapter(this);
        // The dialog is shown under the tag remove_comment; returning true marks the menu click as
        // consumed.
        dialogFragment.show(this.commentaryList.activity.getSupportFragmentManager(), "remove_comment");
        return true;
    }
}
