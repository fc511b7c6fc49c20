/*
 * When the dialog's positive button fires, asks CommentaryList to remove the comment held by the
 * click listener given at construction, from that listener's own commentary list.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class RemoveCommentDialogAdapter extends FLDialogAdapter {
    final CommentaryListRemoveCommentClick menuClickListener;

    RemoveCommentDialogAdapter(CommentaryListRemoveCommentClick menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public final void onPositive(DialogFragment dialogFragment) {
        CommentaryList.removeComment(this.menuClickListener.commentaryList, this.menuClickListener.comment);
    }
}
