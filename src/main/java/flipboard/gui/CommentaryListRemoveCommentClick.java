package flipboard.gui;

import android.view.MenuItem;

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
        dialogFragment.setTitleResId(2131690149);
        dialogFragment.setTitle(2131690148);
        dialogFragment.setPositiveTextResId(2131690147);
        dialogFragment.setNegativeTextResId(2131689562);
        dialogFragment.listener = new RemoveCommentDialogAdapter(this);
        dialogFragment.show(this.commentaryList.activity.getSupportFragmentManager(), "remove_comment");
        return true;
    }
}
