/*
 * Shows an error toast on the commentary list's activity, with a message built by putting the
 * localized "remove" string into the localized action-failed format.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.util.Format;

class RemoveCommentFailureRunnable implements Runnable {
    final CommentaryListRemoveCommentObserver resultObserver;

    RemoveCommentFailureRunnable(CommentaryListRemoveCommentObserver resultObserver) {
        this.resultObserver = resultObserver;
    }

    @Override
    public void run() {
        String format = this.resultObserver.commentaryList.activity.getString(R.string.action_failed_format);
        String action = this.resultObserver.commentaryList.activity.getString(R.string.remove);
        // The action text is the only argument given to Format.format, so the format should expect
        // one value.
        this.resultObserver.commentaryList.activity.getToast().show(R.drawable.toast_error, Format.format(format, new Object[]{action}));
    }
}
