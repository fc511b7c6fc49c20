package flipboard.gui;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class RemoveCommentDialogAdapter extends FLDialogAdapter {
    final CommentaryListClosure8 menuClickListener;

    RemoveCommentDialogAdapter(CommentaryListClosure8 menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public final void onPositive(DialogFragment dialogFragment) {
        CommentaryList.access$2900(this.menuClickListener.commentaryList, this.menuClickListener.comment);
    }
}
