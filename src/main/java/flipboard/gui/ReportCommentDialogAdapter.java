/*
 * On the dialog's positive button, reports the chosen comment and mutes its author, then removes
 * from the container every shown comment by that same author. The flag request is sent first; the
 * views are then removed right away, without waiting for its result.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;

import java.util.Iterator;

class ReportCommentDialogAdapter extends FLDialogAdapter {
    final CommentaryListReportCommentClick menuClickListener;

    ReportCommentDialogAdapter(CommentaryListReportCommentClick menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public final void onPositive(DialogFragment dialogFragment) {
        // "reportComment" is the reason passed along with the flag and mute.
        CommentaryList.flagCommentAndMuteAuthor(this.menuClickListener.commentaryList, this.menuClickListener.comment, "reportComment");
        CommentaryResult.Item item = this.menuClickListener.commentaryList.item.commentary;
        if (item != null) {
            // Walks all of the item's commentary, not only the reported one, since muting the
            // author hides all of their comments.
            Iterator iterator = item.commentary.iterator();
            while (true) {
                if (!iterator.hasNext())
                    return;
                Commentary commentary = (Commentary) iterator.next();
                // Only entries of type "comment" whose author username matches are removed; each
                // view is found by the comment id used as its tag.
                if ((commentary != null) && (commentary.type.equals("comment")) && (commentary.authorUsername.equals(this.menuClickListener.comment.username)))
                    this.menuClickListener.container.removeView(this.menuClickListener.container.findViewWithTag(commentary.id));
            }
        }
    }
}
