package flipboard.gui;

import android.view.MenuItem;
import android.view.ViewGroup;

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
        dialogFragment.setTitleResId(2131690157);
        dialogFragment.setTitle(2131690156);
        dialogFragment.setNegativeTextResId(2131689562);
        dialogFragment.setPositiveTextResId(2131689774);
        dialogFragment.listener = new ReportCommentDialogAdapter(this);
        dialogFragment.show(this.commentaryList.activity.getSupportFragmentManager(), "flag");
        return true;
    }
}
