/*
 * Menu-item listener that asks for confirmation before a comment is flagged. It builds an alert
 * dialog with flag and cancel buttons, routes the dialog's result to a ReportCommentDialogAdapter
 * that wraps this listener, and shows the dialog through the activity's support fragment manager
 * under the tag flag.
 */
package flipboard.gui;

import android.view.MenuItem;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

class CommentaryListReportCommentClick implements MenuItem.OnMenuItemClickListener {
    final CommentaryList commentaryList;
    final CommentaryList$Comment comment;
    final ViewGroup container;

    CommentaryListReportCommentClick(CommentaryList commentaryList, CommentaryList$Comment comment, ViewGroup container) {
        this.commentaryList = commentaryList;
        this.comment = comment;
        this.container = container;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
        dialogFragment.setTitleResId(R.string.flag_title);
        dialogFragment.setTitle(R.string.flag_message);
        dialogFragment.setNegativeTextResId(R.string.cancel);
        dialogFragment.setPositiveTextResId(R.string.flag);
        dialogFragment.listener = new ReportCommentDialogAdapter(this);
        dialogFragment.show(this.commentaryList.activity.getSupportFragmentManager(), "flag");
        // Returning true marks the menu click as consumed.
        return true;
    }
}
